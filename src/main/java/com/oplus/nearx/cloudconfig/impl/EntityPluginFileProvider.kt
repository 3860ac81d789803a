/*
 * Supplies plugin manifests for one config. report() points the provider at the config's directory
 * on disk and tells fileListener, and queryManifests() builds the answer. A query first checks the
 * trace state through addDefaultManifest, and any placeholder manifest it adds is returned at once
 * without touching disk. Otherwise the directory's TapManifest file is decoded and every other
 * file is indexed by name. Each plugin in the first manifest is then paired with a file whose name
 * contains its plugin name.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.PluginInfo
import com.oplus.nearx.cloudconfig.bean.TapManifest
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class EntityPluginFileProvider : EntityProvider<TapManifest> {
    private lateinit var configTrace: ConfigTrace
    private var artifactId: String? = null
    private lateinit var configDir: File
    /**
     * Called with artifactId and the new directory each time report accepts a path; while null,
     * nobody is told.
     */
    var fileListener: ((artifactId: String?, file: File?) -> Unit)? = null


    /**
     * Only a report for this trace's configId whose configPath exists on disk is taken; the path
     * argument is not read.
     */
    override fun report(configId: String, configVersion: Int, path: String) {
        val checkFile = File(configTrace.configPath)
        if (configTrace.configId == configId && checkFile.exists()) {
            configDir = checkFile
            notifyListener()
        }
    }

    private fun notifyListener() {
        this.fileListener?.invoke(artifactId, configDir)
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<TapManifest> = queryManifests(queryParams)

    fun queryManifests(queryParams: EntityQueryParams): List<TapManifest> {
        val manifests: CopyOnWriteArrayList<TapManifest> = CopyOnWriteArrayList()
        val files = ConcurrentHashMap<String, String>()
        val pluginInfoList = CopyOnWriteArrayList<PluginInfo>()
        addDefaultManifest(manifests)
        // A non-empty list here means the trace state chose a placeholder manifest, so the
        // directory is never read.
        if (manifests.isNotEmpty()) return manifests
        //无默认TapManifest，正常情况
        if (!configDir.exists() || !configDir.isDirectory) {

            // A missing or non-directory configDir yields a single default TapManifest() rather
            // than an empty list.
            return listOf(TapManifest())
        }

        configDir.listFiles()?.forEach { file ->
            if (file.name == "TapManifest") {
                val byteArray = file.readBytes()
                if (file.canRead() && byteArray.isNotEmpty()) {
                    val tapManifest = TapManifest.ADAPTER.decode(byteArray)
                    manifests.add(tapManifest)
                }

            } else {
                // Every file other than TapManifest is indexed by its name for the pairing below.
                files[file.name] = file.absolutePath
            }
        }


        //遍历所有插件，进行配对
        manifests[0].pluginList.forEach { plugin ->
            val matchingFiles = files.filter { it.key.contains(plugin.pluginName ?: "") }

            // Each plugin keeps its name, md5 and size and takes the first matching file's
            // absolute path as its fourth field; a null pluginName matches every file, since
            // contains("") is true.
            pluginInfoList.add(
                plugin.copy(
                    plugin.pluginName,
                    plugin.md5,
                    plugin.size,
                    matchingFiles.values.first()
                )
            )

        }
        // Only the first decoded manifest gets the paired plugin list; its last two fields become
        // true and 0, where placeholders use false and 1 or 2.
        manifests[0] = manifests[0].copy(
            manifests[0].artifactId,
            manifests[0].artifactVersion,
            pluginInfoList,
            manifests[0].extInfo,
            true,
            0
        )


        return manifests
    }

    private fun addDefaultManifest(manifests: MutableList<TapManifest>) {
        // Any state other than these four adds nothing. -8 and -1 keep the trace version, while -3
        // and -2 set the version to -2 and -3 and the last field to 1 and 2.
        when (configTrace.state) {
            -8 -> {
                manifests.add(
                    TapManifest(artifactId, configTrace.version, emptyList(), null, false, 1)
                )
            }
            -3 -> {
                manifests.add(
                    TapManifest(artifactId, -2, emptyList(), null, false, 1)
                )
            }
            -2 -> {
                manifests.add(
                    TapManifest(artifactId, -3, emptyList(), null, false, 2)
                )
            }
            -1 -> {
                manifests.add(
                    TapManifest(artifactId, configTrace.version, emptyList(), null, false, 1)
                )
            }
        }
    }


}
