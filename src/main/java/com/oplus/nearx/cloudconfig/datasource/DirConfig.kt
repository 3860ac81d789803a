/*
 * Keeps the on-disk layout for one condition's config data: a SharedPreferences file of stored
 * versions and update flags, a condition directory holding single-file and directory configs, and
 * app databases named with a prefix. getFilePath builds names of the form "<id>@<version>" and
 * parseConfigFile reads them back, so listLocalConfigs can rebuild the cached set and delete older
 * copies of the same id. clearOtherConditions removes data left by other conditions and entries
 * whose version differs from the given update items. The lazy properties read context,
 * configRootDir and the name fields on first access and keep that result.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.api.IFilePath
import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.util.encodeName
import java.io.File
import java.io.FileFilter
import java.io.FilenameFilter
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class DirConfig : IFilePath {

    private var enabled: Boolean = false

    val isEnabled: Boolean
        get() = enabled

    lateinit var configRootDir: String
    lateinit var context: Context
    var conditionsDimen: Int = 0
    lateinit var databasePrefix: String

    private var logger: Logger? = null
    private lateinit var configDirName: String
    private lateinit var conditionDirName: String
    private lateinit var baseDir: File
    private lateinit var spName: String

    /**
     * Opened once under spName; it holds the update flags, the product version and each config's
     * stored version.
     */
    private val spConfig: SharedPreferences by lazy { context.getSharedPreferences(spName, Context.MODE_PRIVATE) }

    /**
     * The key joins code and version, e.g. "abc_3", so each version carries its own flag; it is
     * false until markUpdated runs for that pair.
     */
    fun isUpdated(configCode: String, version: Int): Boolean = spConfig.getBoolean("${configCode}_$version", false)

    fun markUpdated(configCode: String, version: Int) {
        spConfig.edit().putBoolean("${configCode}_$version", true).apply()
    }

    fun setProductVersion(version: Int) {
        spConfig.edit().putInt("ProductVersion", version).apply()
        logMessage("update product version. {ProductVersion -> $version}", "DataSource")
    }

    fun getProductVersion(): Int = spConfig.getInt("ProductVersion", 0)

    /**
     * Keyed by the bare config code, the same key that clearConfig removes.
     */
    fun setConfigVersion(configCode: String, version: Int) {
        spConfig.edit().putInt(configCode, version).apply()
    }

    fun getConfigVersion(configCode: String, default: Int = 0): Int = spConfig.getInt(configCode, default)

    /**
     * Returns 0 while the "ConditionsDimen" key is absent.
     */
    fun getStoredConditionsDimen(): Int = spConfig.getInt("ConditionsDimen", 0)

    /**
     * From API 24 the folder is taken from dataDir; earlier, the parent of filesDir is searched
     * for a "shared_prefs" directory. A null result makes clearOtherConditions skip preference
     * cleanup.
     */
    private val sharedPreferenceDir: File? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File(context.dataDir, "shared_prefs")
        } else {
            try {
                context.filesDir.parentFile?.listFiles(FileFilter { file -> file.isDirectory && file.name == "shared_prefs" })?.firstOrNull()
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Uses configRootDir/configDirName when it exists or can be created; if creation fails or the
     * root is empty, it falls back to the app-private directory from Context.getDir.
     */
    private val configDir: File by lazy {
        if (configRootDir.isNotEmpty()) {
            val customerDir = File("$configRootDir${File.separator}$configDirName")
            if (customerDir.exists() || customerDir.mkdirs()) {
                customerDir
            } else {
                logMessage("create Dir[$customerDir] failed.., use Default Dir")
                context.getDir(configDirName, Context.MODE_PRIVATE)
            }
        } else {
            context.getDir(configDirName, Context.MODE_PRIVATE)
        }
    }

    private val conditionDir: File by lazy {
        // Only one level is created, since configDir already exists once its lazy value is built.
        File("${configDir.path}${File.separator}$conditionDirName").apply { if (!exists()) mkdir() }
    }

    private val fileConfigDir: File by lazy {
        File("${baseDir.path}${File.separator}files").apply { if (!exists()) mkdir() }
    }

    private val tempConfigDir: File by lazy { ensureTempDir() }

    /**
     * getFilePath calls this each time rather than reading tempConfigDir, so a temp folder removed
     * after first use is recreated.
     */
    private fun ensureTempDir(): File = File("${baseDir.path}${File.separator}temp").apply { if (!exists()) mkdirs() }

    // fileType: 1 = database, 2 = single file, 3 = directory, anything else = temporary download file
    override fun getFilePath(configId: String, version: Int, fileType: Int, endfix: String): String {
        // E.g. id "abc", version 3 gives "abc@3".
        val fileName = "$configId@$version"
        return when (fileType) {
            // With databasePrefix "db_" this is the path of database "db_abc@3".
            1 -> context.getDatabasePath("$databasePrefix$fileName").absolutePath
            2 -> "$conditionDir${File.separator}Nearx_$fileName"
            3 -> "$conditionDir${File.separator}${File.separator}Nearx_$fileName"
            else -> "${ensureTempDir()}${File.separator}Nearx_${fileName}_${UUID.randomUUID()}_$endfix"
        }
    }

    /**
     * Strips the prefix, splits on "@" and takes the first part as id and the last as version, 0
     * if it is not a number: "Nearx_abc@3" gives ("abc", 3). Databases use databasePrefix instead
     * of "Nearx_".
     */
    private fun parseConfigFile(fileType: Int, file: File): Pair<String, Int> {
        val name = file.name
        val prefix = if (fileType != 2 && fileType != 3) databasePrefix else "Nearx_"
        return name.substring(prefix.length).split("@").let { it.first() to (it.last().toIntOrNull() ?: 0) }
    }

    /**
     * Scans condition-directory entries first, then databases; addConfigFile deletes older
     * versions along the way.
     */
    fun listLocalConfigs(): List<ConfigData> {
        val configs = CopyOnWriteArrayList<ConfigData>()
        conditionDir.listFiles(FileFilter { file -> nearxNamePattern.matches(file.name) })?.forEach {
            logMessage(">> local cached fileConfig is $it")
            if (it.isFile) {
                addConfigFile(2, configs, it)
            } else {
                addConfigFile(3, configs, it)
            }
        }
        context.databaseList().filter { Regex("^$databasePrefix\\S+@\\d+$").matches(it) }.forEach {
            logMessage(">> find local config database is [$it]")
            addConfigFile(1, configs, File(it))
        }
        // HashSet.add is false for repeats, so only the first entry per id survives; addConfigFile
        // puts newer versions at index 0 without removing the older entry, so the first one is the
        // newest seen.
        val distinctConfigs = HashSet<String>()
        return configs.filterTo(ArrayList()) {
            distinctConfigs.add(it.configId)
        }
    }

    /**
     * Makes ready the place of a config's file ([fileType] 1: database) before its first version
     * arrives: the folder it is to be written in.
     */
    fun prepareConfigFile(configId: String, fileType: Int, file: File) {
        // A database's folder comes from getDatabasePath, not from the given file, because
        // databases live in the app's database directory.
        val dir = if (fileType == 1) context.getDatabasePath(file.name).parentFile else file.parentFile
        if (dir != null && !dir.exists()) dir.mkdirs()
        logMessage("prepare data source($fileType) of $configId: $file")
    }

    fun clearConfig(configId: String, fileType: Int, file: File) {
        if (fileType != 1)
            // Every version of this id in the file's folder is deleted, not only the one passed
            // in.
            file.parentFile?.listFiles(FilenameFilter { _, name -> Regex("^Nearx_$configId@\\d+$").matches(name) })?.map {
                it.delete()
                logMessage("${"delete old data source($fileType): $it"}")
            }
        else {
            context.databaseList().filter { Regex("^$databasePrefix$configId@\\d+$").matches(it) }.map { File(it) }.forEach {
                context.deleteDatabase(it.name)
                logMessage("${"delete old data source($fileType): $it"}")
            }
        }
        // With the key gone, getConfigVersion returns its default for this id.
        spConfig.edit().remove(configId).apply()
    }

    /**
     * If the id is unseen, the entry is added. If the list holds abc@2 and abc@5 is found, the
     * path for version 2 is deleted and abc@5 is inserted first. If the found version is equal or
     * lower, the found file itself is deleted.
     */
    private fun addConfigFile(fileType: Int, configs: MutableList<ConfigData>, file: File) {
        val (configId, version) = parseConfigFile(fileType, file)
        val oldVersion = configs.find { it.configId == configId }
        when {
            oldVersion == null -> {
                configs.add(ConfigData(configId, fileType, version))
            }
            oldVersion.configVersion < version -> {
                val oldFile = File(getFilePath(configId, oldVersion.configVersion, fileType))
                deleteConfigFile(fileType, oldFile)
                logMessage("${"delete old data source($fileType): $oldFile"}")
                configs.add(0, ConfigData(configId, fileType, version))
            }
            else -> {
                logMessage("${"delete old data source($fileType): $oldVersion"}")
                deleteConfigFile(fileType, file)
            }
        }
    }

    private fun deleteConfigFile(fileType: Int, file: File) {
        when (fileType) {
            1 -> context.deleteDatabase(file.name)
            else -> file.delete()
        }
    }

    /**
     * configData is either one UpdateConfigItem or a List of them, as cleanItems casts it.
     */
    fun clearOtherConditions(configData: Any) {
        // Entries starting with "Nearx" other than the current condition directory belong to other
        // conditions and are removed whole.
        val otherConditionDirList = configDir.listFiles().map { it }.filter { it.name.startsWith("Nearx") && it.name != conditionDirName }
        otherConditionDirList.forEach {
            logMessage("delete other conditions file source: $it")
            deleteRecursively(it)
        }
        conditionDir.listFiles()?.forEach { cleanItems(configData, it) }
        // Databases matching "Nearx_<configDirName>_…@<n>" are passed to cleanItems by name.
        context.databaseList().filter {
            Regex("Nearx_${configDirName}_\\S+@\\d+$").matches(it)
        }.filter {
            Regex("^$databasePrefix\\S+@\\d+$").matches(it) || !Regex("^$databasePrefix\\S+@\\d+$").matches(it)
        }.forEach {
            cleanItems(configData, it)
        }
        // Preference files of other conditions share the encoded "CloudConfig@Nearx_<dir>_"
        // prefix; the current one, spName.xml, is kept.
        sharedPreferenceDir?.listFiles(FilenameFilter { _, name ->
            name.startsWith("CloudConfig@Nearx_${encodeName(configDirName)}_") &&
                    name != "$spName.xml"
        })?.forEach {
            logMessage("delete other conditions sharedPreference: $it")
            // Emptying through the editor also clears the instance that Context keeps for that
            // name, not just the file deleted next.
            clearSharedPreferences(it.nameWithoutExtension)
            it.delete()
        }
    }

    private fun clearSharedPreferences(spName: String) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().run {
            clear()
            // commit writes synchronously, so the clear finishes before the file is deleted.
            commit()
        }
    }

    /**
     * Children are deleted first because File.delete does not remove a directory that still has
     * entries.
     */
    private fun deleteRecursively(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
        }
        file.delete()
    }

    private fun logMessage(message: String, tag: String = "DirData") {
        logger?.d(tag, message)
    }

    private fun cleanItems(configData: Any?, dirFile: Any?) {
        if (configData is List<*>) {
            cleanItemList(configData as List<UpdateConfigItem>, dirFile)
        } else {
            cleanItem(configData as UpdateConfigItem, dirFile)
        }
    }

    private fun cleanItemList(configData: List<UpdateConfigItem>, dirFile: Any?) {
        configData.forEach { cleanItem(it, dirFile) }
    }

    // dirFile is either a database name (String) or a file inside the condition directory
    private fun cleanItem(configData: UpdateConfigItem, dirFile: Any?) {
        // A String is a database name, parsed with the database prefix through its database path;
        // a File is parsed as a "Nearx_" entry.
        val filePath = if (dirFile is File) dirFile.absolutePath else dirFile as String
        val isSqlFile = dirFile is String
        val (fileName, fileVersion) = if (isSqlFile) parseConfigFile(1, context.getDatabasePath(dirFile as String))
        else parseConfigFile(2, dirFile as File)
        when {
            // For databases filePath is only the name, so this test runs on the name.
            !filePath.contains(conditionDirName) -> {
                logMessage("delete other conditions data source: $dirFile")
                if (isSqlFile) context.deleteDatabase(dirFile as String) else deleteRecursively(dirFile as File)
            }
            // E.g. item "abc" version 4: Nearx_abc@3 is deleted, Nearx_abc@4 is kept. With a list,
            // any item with the same code and another version deletes the entry.
            configData.config_code == fileName && configData.version != fileVersion -> {
                logMessage("delete other conditions data source: $dirFile")
                if (isSqlFile) context.deleteDatabase(dirFile as String) else deleteRecursively(dirFile as File)
            }
        }
    }

    companion object {
        private val nearxNamePattern = Regex("^Nearx_[A-Za-z0-9_-]+@\\d+$")
    }
}
