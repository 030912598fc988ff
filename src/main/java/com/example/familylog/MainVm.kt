/*
 * Bridges the UI to the Room-backed store: read methods hand back the DAO flows directly, and
 * write methods launch in viewModelScope so callers never block. Only addGroup reports its
 * outcome, through the messages flow. Creating a group can also add a preset bundle of text
 * templates, keyed to the row id the insert returned. Every seeding step runs in its own launched
 * coroutine, so it finishes after addGroup's coroutine has already posted its result message.
 */
package com.example.familylog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.familylog.data.AppDb
import com.example.familylog.data.Group
import com.example.familylog.data.GroupPreset
import com.example.familylog.data.Kid
import com.example.familylog.data.KidEvent
import com.example.familylog.data.UserTemplate
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class MainVm(app: Application) : AndroidViewModel(app) {
    private val db = AppDb.get(app)
    private val groupDao = db.groupDao()
    private val kidDao = db.kidDao()
    private val eventDao = db.eventDao()
    private val templateDao = db.templateDao()

    /**
     * tryEmit never suspends; with one slot of extra buffer, a message is dropped rather than
     * queued when a collector falls behind.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    fun groups(): Flow<List<Group>> = groupDao.groups()
    fun kids(groupId: Long): Flow<List<Kid>> = kidDao.kids(groupId)
    fun templates(groupId: Long): Flow<List<UserTemplate>> = templateDao.templates(groupId)
    fun events(kidId: Long?, query: String): Flow<List<KidEvent>> = eventDao.events(kidId, query)

    /**
     * The trimmed name is the one stored, so "  Home " becomes "Home". A blank name stops here
     * with a prompt and writes nothing.
     */
    fun addGroup(name: String, preset: GroupPreset) = viewModelScope.launch {
        try {
            val cleaned = name.trim()
            if (cleaned.isEmpty()) {
                _messages.tryEmit("Please enter a group name.")
                return@launch
            }

            // The returned row id doubles as the new group's id for the template seeding below.
            val rowId = groupDao.add(Group(name = cleaned))
            if (rowId <= 0L) {
                // 0 or -1 means insert failed/ignored
                _messages.tryEmit("Group not created (maybe it already exists).")
                return@launch
            }

            _messages.tryEmit("Group created.")
            // This only launches the seeding, so the try block covers the launch and not the
            // template inserts themselves.
            seedTemplatesForPreset(rowId, preset)

        } catch (e: Exception) {
            // The text shown is the exception's own message, which may be null and then appears as
            // "null".
            _messages.tryEmit("Add group failed: ${e.message}")
        }
    }

    /**
     * Unlike addGroup, this has no try block and emits its message only after the delete returns
     * normally.
     */
    fun deleteGroup(group: Group) = viewModelScope.launch {
        groupDao.delete(group)
        _messages.tryEmit("Group deleted.")
    }

    fun addKid(groupId: Long, name: String) = viewModelScope.launch {
        val n = name.trim()
        // A blank name is ignored silently, with no message.
        if (n.isNotEmpty()) kidDao.add(Kid(groupId = groupId, name = n))
    }

    fun deleteKids(ids: Set<Long>) = viewModelScope.launch {
        // An empty selection skips the DAO call entirely.
        if (ids.isNotEmpty()) kidDao.deleteByIds(ids.toList())
    }

    fun addEvent(kidId: Long, sentiment: String, sentence: String, until: LocalDate?) = viewModelScope.launch {
        // The timestamp is local time with no zone or offset, so rows written in different time
        // zones are not directly comparable.
        val ts = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        // A null until stays null, giving an event with no end date; otherwise it is stored as a
        // yyyy-MM-dd string.
        val untilStr = until?.format(DateTimeFormatter.ISO_LOCAL_DATE)
        eventDao.add(KidEvent(kidId = kidId, createdAtIso = ts, sentiment = sentiment, sentence = sentence.trim(), untilDateIso = untilStr))
    }

    fun updateEvent(ev: KidEvent) = viewModelScope.launch { eventDao.update(ev) }

    fun deleteEvent(id: Long) = viewModelScope.launch { eventDao.deleteById(id) }

    fun addTemplate(groupId: Long, label: String, body: String, defaultSentiment: String) = viewModelScope.launch {
        templateDao.add(UserTemplate(groupId = groupId, label = label.trim(), body = body.trim(), defaultSentiment = defaultSentiment))
    }

    fun updateTemplate(t: UserTemplate) = viewModelScope.launch { templateDao.update(t) }

    fun deleteTemplate(t: UserTemplate) = viewModelScope.launch { templateDao.delete(t) }

    /**
     * EMPTY adds no templates, so the group starts bare.
     */
    private fun seedTemplatesForPreset(groupId: Long, preset: GroupPreset) = viewModelScope.launch {
        when (preset) {
            GroupPreset.FAMILY -> seedFamily(groupId)
            GroupPreset.TEACHERS -> seedTeachers(groupId)
            GroupPreset.COACHES -> seedCoaches(groupId)
            GroupPreset.EMPTY -> Unit
        }
    }

    /**
     * The inserts run in order inside this one coroutine. Bodies are stored verbatim, and nothing
     * here expands the brace placeholders.
     */
    private fun seedFamily(gid: Long) = viewModelScope.launch {
        templateDao.add(UserTemplate(groupId = gid, label = "Grounded", body = "{KID} was grounded until {UNTIL}.", defaultSentiment = "Bad"))
        templateDao.add(UserTemplate(groupId = gid, label = "Money", body = "{KID} received {AMOUNT}.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Helped", body = "{KID} helped with {TEXT}.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Cleaned", body = "{KID} cleaned {TEXT}.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Studied", body = "{KID} studied {TEXT}.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Quote", body = "{KID} said: “{QUOTE}”.", defaultSentiment = "Neutral"))
    }

    private fun seedTeachers(gid: Long) = viewModelScope.launch {
        // The CHOICE placeholder lists its options separated by "|", here five grades.
        templateDao.add(UserTemplate(groupId = gid, label = "Grade", body = "{KID} got grade {CHOICE:A|B|C|D|F}.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Participated", body = "{KID} participated in class.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Asked question", body = "{KID} asked a question.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Good behavior", body = "{KID} had good behavior.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Bad behavior", body = "{KID} had bad behavior.", defaultSentiment = "Bad"))
        templateDao.add(UserTemplate(groupId = gid, label = "Cleaned", body = "{KID} helped clean {TEXT}.", defaultSentiment = "Good"))
    }

    /**
     * The coach preset seeds three templates, while the family and teacher presets seed six each.
     */
    private fun seedCoaches(gid: Long) = viewModelScope.launch {
        templateDao.add(UserTemplate(groupId = gid, label = "Did great", body = "{KID} did great in practice.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Exercise", body = "{KID} did {CHOICE:push-ups|squats|jumping jacks} x {COUNT}.", defaultSentiment = "Good"))
        templateDao.add(UserTemplate(groupId = gid, label = "Ran", body = "{KID} ran {DISTANCE} mi.", defaultSentiment = "Good"))
    }
}
