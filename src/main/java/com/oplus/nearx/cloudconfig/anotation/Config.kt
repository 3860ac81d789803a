package com.oplus.nearx.cloudconfig.anotation

/**
 *@description 这是一个配置bean的自述注解
 */

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME) //表示在运行时会保留注解产生的字节码。字节码信息可以通过反射获取
annotation class Config(
        val key: String = "",
        val priority: Int = 0
)
