/*
 * A downloaded or bundled package first goes through LocalSourceCloudTask. Its CloudTaskResult
 * then goes to a FileHandleCloudTask variant, which copies the file into place. Each step reads
 * the previous result and returns a new one, so a failure passes down the chain unchanged.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import java.io.File
import java.io.InputStream

/**
 * The outcome of one step of a config package: the config it holds and its unpacked file.
 */
class CloudTaskResult(
    private val success: Boolean,
    val configItem: ConfigData?,
    val file: File?,
    val message: String = ""
) {
    fun isSuccess(): Boolean = success

    override fun toString(): String = "CloudTaskResult(success=$success, configItem=$configItem, file=$file, message=$message)"
}

/**
 * Opens a config package (bundled in the app or downloaded). A package is only applied once its
 * signature is verified with the signing key; this build holds no key (ConstEnv), so every package
 * is refused and the configs keep their local copies.
 */
class LocalSourceCloudTask(
    private val dirConfig: DirConfig,
    private val input: InputStream?,
    private val signatureKey: String,
    private val trace: (String) -> ConfigTrace
) {
    fun process(): CloudTaskResult {
        // The stream is closed without being read, and the result always fails with no config and
        // no file. The message tells whether a key was given.
        input?.close()
        return CloudTaskResult(
            false, null, null,
            if (signatureKey.isEmpty()) "no signing key to verify the package with" else "package signature not verified"
        )
    }
}

/**
 * Puts a verified config file in its place (DirConfig.getFilePath) in place of the older
 * versions, and records its version.
 */
open class FileHandleCloudTask(
    protected val dirConfig: DirConfig,
    protected val result: CloudTaskResult,
    protected val stat: TaskStat?
) {
    open fun process(): CloudTaskResult {
        val config = result.configItem
        val source = result.file
        // A failed or incomplete result is returned as it is, and no file is touched.
        if (!result.isSuccess() || config == null || source == null) return result
        return try {
            val target = File(dirConfig.getFilePath(config.configId, config.configVersion, config.configType))
            // clearConfig runs before the copy and is given the target path; the new file is
            // written only after it returns.
            dirConfig.clearConfig(config.configId, config.configType, target)
            target.parentFile?.mkdirs()
            // Both copies overwrite whatever is already at target, and a directory is copied with
            // its contents.
            if (source.isDirectory) source.copyRecursively(target, true) else source.copyTo(target, true)
            // The version is recorded only after the copy succeeds, so a failed copy leaves the
            // stored version as it was.
            dirConfig.setConfigVersion(config.configId, config.configVersion)
            stat?.onStep(4, "stored at $target")
            CloudTaskResult(true, config, target)
        } catch (e: Exception) {
            stat?.onFailure(e)
            CloudTaskResult(false, config, source, e.toString())
        }
    }
}

/** As [FileHandleCloudTask], for a config that is a database. */
class DatabaseHandleCloudTask(dirConfig: DirConfig, result: CloudTaskResult, stat: TaskStat?) :
    FileHandleCloudTask(dirConfig, result, stat)

/** As [FileHandleCloudTask], for a config that is a plugin folder. */
class PluginFileHandlerCloudTask(dirConfig: DirConfig, result: CloudTaskResult, stat: TaskStat?) :
    FileHandleCloudTask(dirConfig, result, stat)
