/*
 * Stores users and their plans, subjects and tasks as JSON text files under the app's files
 * directory, laid out as arrange/users/index, arrange/users/<name>/user with plans, subjects and
 * tasks folders beside it, and arrange/widgets/<id>. The index is a JSON list of UserIndex entries
 * whose inner user keeps only name and identity, and openUser, listUsers and addUser consult it
 * before touching a user's folder. openUser returns a DataStore bound to one user's folder, which
 * then reads and writes one file per object id. Writes go through AtomicFile, so a failed write
 * keeps the previous file, and addUser writes the user file before the index so the index only
 * gains entries whose file was written.
 */
package app.it23.arrange.repository

import android.content.Context
import android.util.Log
import androidx.core.util.AtomicFile
import app.it23.arrange.definitions.Plan
import app.it23.arrange.definitions.Subject
import app.it23.arrange.definitions.Task
import app.it23.arrange.definitions.User
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

/*
 * ファイルベースのデータ管理マネージャー。
 * アプリ全体でシングルトンとして使用され、jsonSerializableClassのオブジェクトを読み取る。
 * [FilebaseManager.companion]
 * @param context アプリケーションのコンテキスト
 * @see FilebaseManager.DataStore
 * @see FilebaseManager.UserIndex
 */
class FilebaseManager(context: Context) {
    /**
     * Root folder named arrange under filesDir, created in init if missing, so later methods can
     * assume it exists.
     */
    val arrangeDir: File
    /**
     * Holds the index file and one folder per user name.
     */
    val usersDir: File
    /**
     * Holds widget files named by id, whose paths come from widgetFile.
     */
    val widgetsDir: File
    /**
     * [context]のファイルディレクトリ上の[FilebaseManager.arrangeDir]上にユーザーを保存するためのディレクトリ[usersDir]を作成する。
     * [FilebaseManager]の使用にあたって必要な前提ディレクトリを用意する。
     *
     */
    init {
        context.applicationContext
        // arrangeDir must be assigned and created first because usersDir and widgetsDir are built
        // inside it.
        arrangeDir=File(context.filesDir, "arrange")
        if (arrangeDir.exists()==false) arrangeDir.mkdirs()
        usersDir= File(arrangeDir,"users")
        if (usersDir.exists()==false) usersDir.mkdirs()
        widgetsDir= File(arrangeDir,"widgets")
        if (widgetsDir.exists()==false) widgetsDir.mkdirs()
    }

    /**
     * indexUser defaults to a User built from sourceUser's name and identity with an empty list
     * and 0, and only indexUser takes part in equality, so entries for one user made from
     * differently filled User objects can still match.
     */
    @Serializable
    /**
     * [User]オブジェクトを比較しやすくするWrapperクラス
     * [sourceUser]のうち[User.name]と[User.identifier]以外をクリアした[indexUser]を作成し、
     * Setに着信するときは[indexUser]が、[User]として着信するときは[sourceUser]が戻る。
     * @see User
     * @see FilebaseManager.indexFile
     * @param sourceUser 参照元のユーザー
     */
    class UserIndex(
        @SerialName("arg")
        @kotlin.jvm.Transient
        var sourceUser:User,
        @SerialName("user")
        val indexUser:User=User(
            sourceUser.name,
            ArrayList<Long>(),
            sourceUser.identity,
            0
        )
    ){
        /**
         * Compares only indexUser, which lets addUser find and replace an existing entry for the
         * same user while sourceUser is ignored; javaClass must match exactly, so a subclass
         * instance never equals a UserIndex.
         */
        override fun equals(other: Any?): Boolean {
            // indexUserのみを基準として比較する
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as UserIndex

            if (indexUser != other.indexUser) return false

            return true
        }

        /**
         * Uses the same field as equals, so equal entries always share a hash and group together
         * in sets and maps.
         */
        override fun hashCode(): Int {
            return indexUser.hashCode()
        }
    }

    /**
     *  インデックスファイルを読みだす
     * [indexFile]を消すと動作しなくなるので注意。
     * @return インデックスファイルに保管されたUserとそれ以外をクリアしたUserをペアにしてList形式に取り出したもの
     * @see UserIndex
     */
    fun readIndex():List<UserIndex>{
        // indexFile() creates the file holding an empty JSON list on first use, so a fresh install
        // yields an empty list; malformed text makes decodeFromString throw to the caller.
        val indexString:String=indexFile().readText()
        val indexUserList:List<UserIndex> =Json.decodeFromString<List<UserIndex>>(indexString)
        return indexUserList
    }

    /**
     * インデックスファイルを書き出す
     * [indexFile]を消すと動作しなくなるので注意。
     * @param indexUserList 書き出すList形式で保管したインデックス
     * @return 書き出しに成功したかどうかを返却
     */
    fun writeIndex(indexUserList:List<UserIndex>):Boolean{
        // Replaces the whole index in one step: the text goes to AtomicFile's new file and
        // finishWrite swaps it in, while on any exception failWrite discards the partial file and
        // the old index stays. Encoding runs before startWrite, so an encoding failure leaves fos
        // null and nothing to roll back.
        val indexFile=indexFile()
        val atom=AtomicFile(indexFile)
        var fos:FileOutputStream?=null
        try {
            val indexString=Json.encodeToString(indexUserList)
            fos=atom.startWrite()
            val writer= BufferedWriter( OutputStreamWriter(fos) )
            writer.write(indexString)
            writer.flush()
            writer.close()
            fos.flush()
            atom.finishWrite(fos)
            return true
        }catch(e:Exception){
            if(fos!=null) {
                atom.failWrite(fos)
            }
            return false
        }
    }

    /**
     * インデックスファイルを得る
     *
     * @return インデックスファイル
     */
    fun indexFile(): File {
        // Also has a side effect: the first call creates users/index containing "[]", so readIndex
        // always has JSON to parse.
        val indexFile= File(usersDir,"index")
        if(indexFile.exists()==false){
            indexFile.createNewFile()
            val indexList=mutableListOf<UserIndex>()
            indexFile.writeText(Json.encodeToString(indexList))
        }
        return indexFile
    }


    /**
     * Builds the path only; the file is not created, so callers must check that it exists before
     * reading.
     */
    fun widgetFile(id:Long):File{
        return File(widgetsDir,id.toString())
    }

    /**
     * ユーザーを追加する
     * 既にユーザーが存在する場合は例外を投げる。
     * ユーザーが存在せず、追加が成功した場合はtrueを返す。
     * それ以外はfalse。
     * @param user 追加するユーザー
     * @return 追加に成功したかどうかを返却
     * @throws IllegalArgumentException [user]は既に存在している
     * @see UserIndex
     */
    fun addUser(user: User):Boolean{
        // Holds the manager's lock across the existence check, user file write and index update,
        // so two concurrent adds of one name cannot both pass openUser; removeUser takes the same
        // lock, and because synchronized is reentrant the rollback call below does not block.
        synchronized(this) {
            // openUser is non-null only when the index lists this name and its user file parses,
            // so a name whose user file is missing or broken passes this check and its file is
            // written again.
            if(openUser(user)!=null) throw IllegalArgumentException("the user[$user] is already exist")
            val userDirFile = userDir(user.name)
            if (userDirFile.exists() == false) {
                userDirFile.mkdirs()
            }
            // Written atomically like the index; success stays false on any exception, which keeps
            // the index untouched.
            val userFile = File(userDirFile, "user")
            val atom = AtomicFile(userFile)
            var success=false;
            var fos: FileOutputStream? = null
            try {
                val userString=Json.encodeToString(user)
                fos = atom.startWrite()
                val writer = BufferedWriter(OutputStreamWriter(fos))
                writer.write(userString)
                writer.flush()
                writer.close()
                fos.flush()
                atom.finishWrite(fos)
                success=true;
            } catch (e: Exception) {
                if (fos != null) {
                    atom.failWrite(fos)
                }
            }

            if (success) { // ユーザーの追加に成功した場合にのみ、該当ユーザーをインデックスに追加
                val inx = UserIndex(user)
                val indexList = readIndex().toMutableList()
                // Drops an equal older entry before inserting at position 0, so the index holds
                // one entry per indexUser and the latest added user comes first; for example index
                // [B, A] plus A again gives [A, B].
                for (i in indexList) {
                    if (i==inx) {
                        indexList.remove(i)
                        break
                    }
                }
                indexList.add(0,inx)
                // Rolls back the new folder when the index cannot be saved, but removeUser deletes
                // the folder only after its own index write succeeds, so the rollback also depends
                // on that second write.
                if (writeIndex(indexList) == false) {
                    removeUser(user)
                    return false
                } else{
                    return true
                }
            }
            return false
        }
    }

    /**
     * ユーザーをファイルから削除する
     * 存在しなければ何も起こらない
     *
     * @param user 削除するユーザー
     */
    fun removeUser(user:User){
        synchronized(this){
            // Matches entries with == against the passed user, so an entry is removed only when
            // its trimmed indexUser equals user, and at most one entry is removed.
            val indexList=readIndex().toMutableList()
            for(f in indexList){
                if(f.indexUser==user) {
                    indexList.remove(f)
                    break
                }
            }
            // The folder is deleted only after the index is rewritten, so a failed index write
            // leaves both index and files as they were.
            if(writeIndex(indexList)){
                val userDirFile= userDir(user.name)
                if(userDirFile.exists()==false){
                    userDirFile.mkdirs()
                }
                userDirFile.deleteRecursively()
            }
        }
    }


    /**
     * ユーザーオブジェクトのファイル上の保存先を伝える
     * @param name ユーザーの名前
     * @return [name]を名前とするユーザーを格納するファイル
     */
    fun userDir(name:String): File {
        // Path only; a user's name is used directly as the folder name under users, so two users
        // with the same name share one folder.
        return File(usersDir,name)
    }

    /**
     * ユーザーが存在するか確認し、存在すれば保存先を作成・格納し、
     * 存在しなければnullを返す
     *
     * @param user 探すユーザー
     * @return [user]を格納するDataStore
     * @see DataStore
     */
    fun openUser(user: User): DataStore?{
        //ユーザー存在の確認
        //ユーザーのオブジェクトディレクトリの確認
        if(readIndex().none{it.indexUser.name==user.name}) return null
        // The index lookup above matches by name only, not identity, so any user whose name is
        // listed gets this folder.
        val userDirFile=userDir(user.name!!)
        if(userDirFile.exists()==false) userDirFile.mkdirs()
        val userFile= File(userDirFile,"user")
        // A parse failure yields null instead of throwing, so a corrupt user file makes openUser
        // return null.
        var userBody=if(userFile.exists()){
            try {
                Json.decodeFromString<User>(userFile.readText())
            }catch(e:Exception){
                null
            }
        } else null
        if(userBody!=null){
            // DataStore's init reads the user file again, so it throws if the file disappeared
            // between this check and construction.
            return DataStore(userDirFile)
        }else{
            return null
        }

    }
    /**
     * ユーザーリストを戻す
     *
     * @return ユーザーが格納されているList
     */
    fun listUsers(): List<User> {
        // Walks the index in stored order, newest first for users added through addUser; entries
        // whose folder or user file is missing are skipped, but an unparsable user file makes
        // decodeFromString throw out of listUsers.
        val indexList=readIndex()
        val list=mutableListOf<User>()
        for(u in indexList){
            val dir= userDir(u.indexUser.name!!)
            val user:User?= if(dir.exists()){
                val userFile= File(dir,"user")
                if(userFile.exists()){
                    val userString=userFile.readText()
                    Json.decodeFromString<User>(userString)
                } else null
            } else null
            if(user!=null) list.add(user)
        }
        return list
    }

    /**
     * 特定のユーザーの[Plan],[Subject],[Task]をファイルに読み書きするクラス。
     * [rootDir]以下に各オブジェクトのディレクトリを作って読み込むように設計されているので、
     * [rootDir]は[User.name]が同じファイルを参照しないようにすること。
     *
     * @param myDirectory ファイルの上位ディレクトリ。各ユーザー用にそれぞれ用意する
     * @see FilebaseManager
     *
     * @throws IllegalArgumentException [myDirectory]以下にユーザーがいない場合にthrowされる
     */
    class DataStore(myDirectory:File) {
        /**
         * [myDirectory]をアサインし、
         *
         */
        val  rootDir:File
        /**
         * Construction calls readUser, which throws if rootDir/user is missing or is not valid
         * User JSON, so a DataStore is only built for a folder whose user file parsed at that
         * moment.
         */
        init{
            rootDir=myDirectory
            if (readUser()==null) throw IllegalArgumentException("there is no default data")
        }
        //plansの読み取り先
        fun plansDir():File{
            // Created on demand at every call, so readers and writers never hit a missing folder
            // even in a newly made user folder.
            val dir=File(rootDir,"plans") //ユーザのディレクトリ以下
            if(dir.exists()==false) dir.mkdirs()
            return dir
        }
        //subjectsの読み取り先
        fun subjectsDir():File{
            // Same lazy creation as plansDir; subject files inside are named subject_<id>.
            val dir=File(rootDir,"subjects") //ユーザのディレクトリ以下
            if(dir.exists()==false) dir.mkdirs()
            return dir
        }
        //tasksの読み取り先
        fun tasksDir():File{
            // Same lazy creation as plansDir; task files inside are named task_<id>.
            val dir=File(rootDir,"tasks") //ユーザのディレクトリ以下
            if(dir.exists()==false) dir.mkdirs()
            return dir
        }


        /**
         * DBから指定したidのPlanを読み取り上げる。
         * @param id planのid
         *
         * @return [id]を要する[Plan]があればreturn、なければnull
         */
        fun readPlan(id:Long):Plan?{
            // Locks on this DataStore only, so two DataStore objects for the same folder do not
            // share a lock. For id 42 the file is plans/plan_42; a missing file gives null, while
            // invalid JSON throws from decodeFromString.
            synchronized(this) {
                val dir = plansDir()
                val planFile = File(dir, "plan_$id")
                if (planFile.exists()) {
                    val planString = planFile.readText()
                    return Json.decodeFromString<Plan>(planString)
                } else {
                    return null
                }
            }
        }

        /**
         * DBから指定したidのSubjectを読み取り上げる
         * @param id subjectのid
         *
         * @return [id]を要する[Subject]があればreturn、なければnull
         */
        fun readSubject(id:Long):Subject?{
            // Same lookup as readPlan, using subjects/subject_<id>.
            synchronized(this){
                val dir = subjectsDir()
                val subjectFile = File(dir, "subject_$id")
                if (subjectFile.exists()) {
                    val subjectString = subjectFile.readText()
                    return Json.decodeFromString<Subject>(subjectString)
                } else {
                    return null
                }
            }
        }

        /**
         * DBから指定したidのTaskを読み取り上げる。
         * @param id taskのid
         *
         * @return [id]を要する[Task]があればreturn、なければnull
         */
        fun readTask(id:Long):Task?{
            // Same lookup as readPlan, using tasks/task_<id>.
            synchronized(this){
                val dir = tasksDir()
                val taskFile = File(dir, "task_$id")
                if (taskFile.exists()) {
                    val taskString = taskFile.readText()
                    return Json.decodeFromString<Task>(taskString)
                } else {
                    return null
                }
            }
        }
        /**
         * [User]を読み取り上げる。
         *
         * @return [User]
         */
        fun readUser():User {
            // No existence check: a missing file makes readText throw, and that exception is how
            // the constructor rejects folders without a user.
            synchronized(this) {
                var userString:String?=null
                userString=File(rootDir, "user").readText()
                return Json.decodeFromString<User>(userString)
            }
        }

        /**
         * [DataStore]に[plan]のデータを書き込む。
         * すでに存在する場合は上書きする。
         * @param plan Planのデータ
         *
         * @return 書き込みに失敗した場合にfalseを、成功した場合にtrueを返す。
         */
        fun writePlan(plan: Plan):Boolean{
            // Same atomic pattern as writeIndex; an existing plan_<id> file is replaced whole, and
            // the debug log runs only after a successful write.
            synchronized(this){
                val dir=plansDir()
                val planFile= File(dir,"plan_${plan.id}")
                val atom=AtomicFile(planFile)
                var fos:FileOutputStream?=null
                try {
                    val planString=Json.encodeToString(plan)
                    fos=atom.startWrite()
                    val writer= BufferedWriter( OutputStreamWriter(fos) )
                    writer.write(planString)
                    writer.flush()
                    writer.close()
                    fos.flush()
                    atom.finishWrite(fos)
                } catch(e:Exception){
                    if(fos!=null){
                        atom.failWrite(fos)
                    }
                    return false
                }
                Log.d("$this","putPlan: $plan")
                return true
            }
        }

        /**
         * [DataStore]に[subject]のデータを書き込む。
         * すでに存在する場合は上書きする。
         * @param subject Subjectのデータ
         *
         * @return 書き込みに失敗した場合にfalseを、成功した場合にtrueを返す。
         */
        fun writeSubject(subject: Subject):Boolean{
            // Same atomic pattern as writePlan for subject_<id>, without logging.
            synchronized(this){
                val dir=subjectsDir()
                val subjectFile= File(dir,"subject_${subject.id}")
                val atom=AtomicFile(subjectFile)
                var fos:FileOutputStream?=null
                try {
                    val subjectString=Json.encodeToString(subject)
                    fos=atom.startWrite()
                    val writer= BufferedWriter( OutputStreamWriter(fos) )
                    writer.write(subjectString)
                    writer.flush()
                    writer.close()
                    fos.flush()
                    atom.finishWrite(fos)
                } catch(e:Exception){
                    if(fos!=null){
                        atom.failWrite(fos)
                    }
                    return false
                }
                return true
            }
        }

        /**
         * [DataStore]に[task]のデータを書き込む。
         * すでに存在する場合は上書きする。
         * @param task Taskのデータ
         *
         * @return 書き込みに失敗した場合にfalseを、成功した場合にtrueを返す。
         */
        fun writeTask(task: Task):Boolean{
            // Logs before taking the lock, so the message appears even when the write then fails.
            Log.d("$this","putTask: $task")
            synchronized(this){
                val dir=tasksDir()
                val taskFile= File(dir,"task_${task.id}")
                val atom=AtomicFile(taskFile)
                var fos:FileOutputStream?=null
                try {
                    val taskString=Json.encodeToString(task)
                    fos=atom.startWrite()
                    val writer= BufferedWriter( OutputStreamWriter(fos) )
                    writer.write(taskString)
                    writer.flush()
                    writer.close()
                    fos.flush()
                    atom.finishWrite(fos)
                } catch(e:Exception){
                    if(fos!=null){
                        atom.failWrite(fos)
                    }
                    return false
                }
                return true
            }
        }


        /**
         * datastore内からsubjectを削除する。
         * 存在しない場合は何もしない。
         * @param id subjectのid
         *
         */
        fun deleteSubject(id:Long){
            // The boolean from delete is not returned, so callers cannot tell whether the file was
            // actually removed.
            synchronized(this) {
                val dir = subjectsDir()
                val subjectFile = File(dir, "subject_$id")
                if (subjectFile.exists()) {
                    subjectFile.delete()
                }
            }
        }



        /**
         * datastore内からtaskを削除する。
         * 存在しない場合は何もしない。
         * @param id taskのid
         *
         */
        fun deleteTask(id:Long){
            // Same pattern as deleteSubject, for task_<id> under tasks.
            synchronized(this) {
                val dir = tasksDir()
                val taskFile = File(dir, "task_$id")
                if (taskFile.exists()) {
                    taskFile.delete()
                }
            }
        }
        companion object {

        }
    }
    /**
     * instance is Volatile so a value stored by one thread becomes visible to others; nothing in
     * this companion assigns it.
     */
    companion object {
        //#Singleton
        @Volatile
        var instance:FilebaseManager?=null
    }
}
