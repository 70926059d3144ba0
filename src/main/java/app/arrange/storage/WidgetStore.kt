/*
 * Saves and loads widgets as JSON files in the FilebaseManager widget directory via
 * kotlinx.serialization. Each file is located with widgetFile from the widget's timestamp, or from
 * the given id when loading.
 */
package app.arrange.storage

import app.it23.arrange.definitions.Widget
import app.it23.arrange.repository.FilebaseManager
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File

class WidgetStore(userProfile: UserRepository.UserSession, val filebaseManager: FilebaseManager){

    fun loadWidget(id: Int): Widget? {
        val file = filebaseManager.widgetFile(id.toLong())
        // A missing file gives null; malformed JSON makes decodeFromString throw to the caller.
        return if (file.exists())
            Json.decodeFromString<Widget>(file.readText())
        else
            null
    }

    fun saveWidget(widget: Widget) : Boolean {
        val file = filebaseManager.widgetFile(widget.timestamp)
        if (!file.exists()){
            file.createNewFile()
            file.writeText(Json.encodeToString(widget))
        }else {
            // keep the old content aside until the new one is written
            val temp = File(filebaseManager.widgetsDir, file.name + "_temp")
            // Existing content is renamed to a _temp file first; if that rename fails, nothing is
            // written and false is returned.
            if (file.renameTo(temp)) {
                try {
                    try{
                        file.writeText(Json.encodeToString(widget))
                    }catch (e: Exception){
                        e.printStackTrace()
                        throw e
                    }
                } catch (e: Throwable) {
                    // After a failed write the old content is moved back, so the file keeps its
                    // previous widget.
                    temp.renameTo(file)
                    temp.delete()
                    return false
                }
                temp.delete()
            }
            else
                return false
        }
        return true
    }

    fun deleteWidget(widget: Widget) : Boolean {
        val file = filebaseManager.widgetFile(widget.timestamp)
        return if (file.exists()) file.delete() else false
    }
}
