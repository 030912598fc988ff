/*
 * Builds the whole Compose UI: a groups list, then one group's kids, templates and logging form,
 * then that group's event history. AppNav holds the open group and a history flag and picks one of
 * three screens from them. Each screen collects its lists from MainVm flows and hands every change
 * back through MainVm calls. Screens share no state with each other. The logging form, which
 * templates drive, turns the selected kids and the entered values into one sentence per kid.
 */
package com.example.familylog

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.familylog.data.Group
import com.example.familylog.data.GroupPreset
import com.example.familylog.data.Kid
import com.example.familylog.data.KidEvent
import com.example.familylog.data.UserTemplate
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest

/**
 * Sentiment choices offered by the logging form and by EditorDialog; the first one is the default
 * for a new template.
 */
private val sentiments = listOf("Good", "Neutral", "Bad")

/**
 * The app's screens: the groups first, then one group's kids, templates and event log, and that
 * group's history. Back returns one screen. vm.messages show in a snackbar.
 */
@Composable
fun AppNav(vm: MainVm) {
    // Remembered so the same host lives across recompositions and the message queue is not lost.
    val snackbar = remember { SnackbarHostState() }
    // collectLatest cancels a snackbar that is still showing when the next message arrives, so a
    // new message replaces the old one instead of waiting behind it.
    LaunchedEffect(vm) { vm.messages.collectLatest { snackbar.showSnackbar(it) } }
    // Null means the groups list is showing; any other value is the group whose screens are open.
    var group by remember { mutableStateOf<Group?>(null) }
    // Only meaningful while a group is open; it switches that group's screen to its history.
    var history by remember { mutableStateOf(false) }
    // Disabled on the groups list, so back there falls through to the activity. Inside a group it
    // first leaves history and then leaves the group, one step per press.
    BackHandler(enabled = group != null) { if (history) history = false else group = null }
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Box(Modifier.padding(padding).padding(16.dp)) {
            // Copied into a local val so the smart cast to non-null works; group is a delegated
            // var and cannot be smart-cast.
            val open = group
            when {
                open == null -> GroupsScreen(vm) { group = it }
                history -> HistoryScreen(vm, open) { history = false }
                else -> GroupScreen(vm, open, onBack = { group = null }, onHistory = { history = true })
            }
        }
    }
}

/**
 * Lists the groups and adds a new one from a typed name and a chosen preset.
 */
@Composable
private fun GroupsScreen(vm: MainVm, onOpen: (Group) -> Unit) {
    // Room's flows are collected on the main thread, so their lists never reach the UI from Room's own threads.
    val groups by remember { vm.groups() }.collectAsState(emptyList(), Dispatchers.Main)
    var name by remember { mutableStateOf("") }
    // Preset for the next group added, which starts as FAMILY; it is not reset after adding.
    var preset by remember { mutableStateOf(GroupPreset.FAMILY) }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Text("Groups", style = MaterialTheme.typography.titleLarge) }
        item { OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Group name") }, singleLine = true) }
        item { Choices(GroupPreset.entries, preset) { preset = it } }
        // The field is cleared whatever addGroup decides, so a blank name that MainVm rejects also
        // leaves an empty field.
        item { Button(onClick = { vm.addGroup(name, preset); name = "" }) { Text("Add group") } }
        // Keyed by id, so a row keeps its identity when groups are added or deleted around it.
        items(groups, key = { it.id }) { g ->
            ListItem(
                headlineContent = { Text(g.name) },
                modifier = Modifier.clickable { onOpen(g) },
                trailingContent = { TextButton(onClick = { vm.deleteGroup(g) }) { Text("Delete") } },
            )
        }
    }
}

/**
 * Holds the kid selection, the template list with its menus and editor, and a logging form that
 * the selected template's parsed body drives.
 */
@Composable
private fun GroupScreen(vm: MainVm, group: Group, onBack: () -> Unit, onHistory: () -> Unit) {
    // Both flows are remembered without keys. They are created once while this screen stays
    // composed.
    val kids by remember { vm.kids(group.id) }.collectAsState(emptyList(), Dispatchers.Main)
    val templates by remember { vm.templates(group.id) }.collectAsState(emptyList(), Dispatchers.Main)
    var kidName by remember { mutableStateOf("") }
    // Ids of the ticked kids. Logging keeps them, so several templates can be logged for the same
    // kids; only confirmed deletion clears them.
    val selectedKidIds = remember { mutableStateListOf<Long>() }
    // The dialog flags and template holders are kept as MutableState objects, not delegated vars,
    // so the item builders below can read and set them.
    val showDeleteKids = remember { mutableStateOf(false) }
    val editingTemplate = remember { mutableStateOf<UserTemplate?>(null) }
    val showTemplateEditor = remember { mutableStateOf(false) }
    val selectedTemplate = remember { mutableStateOf<UserTemplate?>(null) }
    // Read from the list, so an edit shows in the log form and a deleted template closes it.
    val template = templates.find { it.id == selectedTemplate.value?.id }
    // Every remember(template) value is reset when the selected template changes. Because
    // UserTemplate is compared by value, editing the selected template also clears the parts and
    // inputs typed so far.
    val parts = remember(template) { template?.let { parseTemplate(it.body) }.orEmpty() }
    // Starts at the template's default sentiment. The empty fallback applies only while no
    // template is selected and the form is hidden.
    val sentiment = remember(template) { mutableStateOf(template?.defaultSentiment.orEmpty()) }
    // Null until an amount is set. The Amount token then renders as an empty string.
    val amountCents = remember(template) { mutableStateOf<Int?>(null) }
    val countInput = remember(template) { mutableStateOf("") }
    val distanceInput = remember(template) { mutableStateOf("") }
    val quoteText = remember(template) { mutableStateOf("") }
    val freeText = remember(template) { mutableStateOf("") }
    val untilText = remember(template) { mutableStateOf("") }
    // Picks are keyed by the Choice token itself. Two identical {CHOICE:…} tokens in one body
    // compare equal, so they share one pick and one chip row.
    val choices = remember(template) { mutableStateMapOf<TemplatePart.Token.Choice, String>() }
    // Without a pick, the first option is used both in the sentence and as the chip shown
    // selected.
    fun choice(token: TemplatePart.Token.Choice) = choices[token] ?: token.options.first()
    // Joins the parts in order: literal text stays as written, Kid becomes this kid's name, and
    // other tokens take the raw current input. For example, parts [Kid, Text(" ran "), Distance,
    // Text(" mi.")] with "1,5" entered give "Al ran 1,5 mi." for Al, keeping the comma.
    fun sentence(kid: Kid) = parts.joinToString("") { part ->
        when (part) {
            is TemplatePart.Text -> part.value
            TemplatePart.Token.Kid -> kid.name
            TemplatePart.Token.Amount -> amountCents.value?.let(::formatMoney).orEmpty()
            TemplatePart.Token.Count -> countInput.value
            TemplatePart.Token.Distance -> distanceInput.value
            TemplatePart.Token.Quote -> quoteText.value
            TemplatePart.Token.Until -> untilText.value
            TemplatePart.Token.Text -> freeText.value
            is TemplatePart.Token.Choice -> choice(part)
        }
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { TitleRow(group.name, onBack) { TextButton(onClick = onHistory) { Text("History") } } }
        item { Text("Kids", style = MaterialTheme.typography.titleMedium) }
        // No key is given, so rows are matched by position.
        items(kids) { kid ->
            val selected = kid.id in selectedKidIds
            ListItem(
                headlineContent = { Text(kid.name) },
                modifier = Modifier.toggleable(selected) { if (it) selectedKidIds.add(kid.id) else selectedKidIds.remove(kid.id) },
                leadingContent = { Checkbox(checked = selected, onCheckedChange = null) },
            )
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the field all the width the button leaves.
                OutlinedTextField(kidName, { kidName = it }, Modifier.weight(1f), label = { Text("Kid name") }, singleLine = true)
                TextButton(onClick = { vm.addKid(group.id, kidName); kidName = "" }) { Text("Add kid") }
            }
        }
        // DeleteKidsButton and TemplatesHeader return the item content themselves, given the state
        // holders they act on.
        item(content = DeleteKidsButton(showDeleteKids, selectedKidIds))
        item(content = TemplatesHeader(editingTemplate, showTemplateEditor))
        items(templates) { t ->
            val menuOpen = remember { mutableStateOf(false) }
            ListItem(
                headlineContent = { Text(t.label) },
                modifier = Modifier.clickable { selectedTemplate.value = t },
                supportingContent = { Text(t.body) },
                trailingContent = {
                    Box {
                        // The tests find each menu by this "<label> menu" description.
                        IconButton(onClick = { menuOpen.value = true }) { Icon(Icons.Default.MoreVert, contentDescription = "${t.label} menu") }
                        DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false },
                            content = TemplateMenuItems(t, menuOpen, vm, group.id, editingTemplate, showTemplateEditor, selectedTemplate))
                    }
                },
                colors = if (t.id == template?.id) ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.secondaryContainer) else ListItemDefaults.colors(),
            )
        }
        // The form appears only while the selected id is still in the current list.
        if (template != null) {
            item { Text("Log: ${template.label}", style = MaterialTheme.typography.titleMedium) }
            item { Choices(sentiments, sentiment.value) { sentiment.value = it } }
            // One input a token, however often the body holds it.
            for (token in parts.filterIsInstance<TemplatePart.Token>().distinct()) when (token) {
                // The Kid token needs no input, because names come from the selected kids.
                TemplatePart.Token.Kid -> Unit
                // Each of these helpers adds its own list items and writes into the state holder
                // it is given.
                TemplatePart.Token.Amount -> groupDetailAmountItem(amountCents)
                TemplatePart.Token.Count -> groupDetailCountItem(countInput)
                TemplatePart.Token.Distance -> groupDetailDistanceItem(distanceInput)
                TemplatePart.Token.Quote -> groupDetailQuoteItem(quoteText)
                TemplatePart.Token.Text -> item { TextInput("Text", freeText) }
                // Kept as free text. It is parsed only when the event is logged.
                TemplatePart.Token.Until -> item { TextInput("Until (yyyy-mm-dd)", untilText) }
                is TemplatePart.Token.Choice -> item { Choices(token.options, choice(token)) { choices[token] = it } }
            }
            item {
                // Disabled until at least one kid is ticked.
                Button(enabled = selectedKidIds.isNotEmpty(), onClick = {
                    val until = runCatching { LocalDate.parse(untilText.value.trim()) }.getOrNull()
                    kids.filter { it.id in selectedKidIds }.forEach { vm.addEvent(it.id, sentiment.value, sentence(it), until) }
                    selectedTemplate.value = null
                }) { Text("Log for ${selectedKidIds.size} kids") }
            }
        }
    }
    // Confirm passes a snapshot of the ids before clearing the selection, so the deletion is not
    // affected by the clear that follows.
    if (showDeleteKids.value) {
        AlertDialog(
            onDismissRequest = { showDeleteKids.value = false },
            title = { Text("Delete ${selectedKidIds.size} kids?") },
            confirmButton = {
                TextButton(onClick = {
                    vm.deleteKids(selectedKidIds.toSet())
                    selectedKidIds.clear()
                    showDeleteKids.value = false
                }) { Text("Confirm") }
            },
            dismissButton = { TextButton(onClick = { showDeleteKids.value = false }) { Text("Cancel") } },
        )
    }
    // A null editingTemplate means a new template, which starts with empty fields and the first
    // sentiment.
    if (showTemplateEditor.value) {
        val editing = editingTemplate.value
        EditorDialog(if (editing == null) "New template" else "Edit template", listOf("Label", "Body"),
            listOf(editing?.label.orEmpty(), editing?.body.orEmpty()), editing?.defaultSentiment ?: sentiments.first(),
            onDismiss = { showTemplateEditor.value = false }) { (label, body), pick ->
            if (editing == null) vm.addTemplate(group.id, label, body, pick)
            else vm.updateTemplate(editing.copy(label = label, body = body, defaultSentiment = pick))
            // The dialog closes on Save even if MainVm rejects the values.
            showTemplateEditor.value = false
        }
    }
}

/**
 * Shows events filtered by one kid or by all, together with a search text, and lets each event be
 * edited or deleted.
 */
@Composable
private fun HistoryScreen(vm: MainVm, group: Group, onBack: () -> Unit) {
    val kids by remember { vm.kids(group.id) }.collectAsState(emptyList(), Dispatchers.Main)
    var kid by remember { mutableStateOf<Kid?>(null) }
    var query by remember { mutableStateOf("") }
    // Keyed on kid and query, so every filter or search change builds a new flow from MainVm and
    // drops the old one.
    val events by remember(kid, query) { vm.events(kid?.id, query) }.collectAsState(emptyList(), Dispatchers.Main)
    var editing by remember { mutableStateOf<KidEvent?>(null) }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { TitleRow("${group.name}: history", onBack) }
        // A leading null stands for "All". The chip selection works by equality, so null marks
        // "All" as chosen.
        item { Choices(listOf(null) + kids, kid, label = { it?.name ?: "All" }) { kid = it } }
        item { OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text("Search") }, singleLine = true) }
        items(events, key = { it.id }) { event ->
            Column {
                Text("${event.createdAtIso} · ${event.sentiment}", style = MaterialTheme.typography.labelMedium)
                Text(event.sentence)
                event.untilDateIso?.let { Text("Until $it", style = MaterialTheme.typography.bodySmall) }
                Row {
                    TextButton(onClick = { editing = event }) { Text("Edit") }
                    TextButton(onClick = { vm.deleteEvent(event.id) }) { Text("Delete") }
                }
            }
        }
    }
    // The dialog is shown while an event is being edited. Save copies the event, so fields other
    // than the sentence and sentiment stay as stored.
    editing?.let { event ->
        EditorDialog("Edit event", listOf("Sentence"), listOf(event.sentence), event.sentiment, onDismiss = { editing = null }) { (sentence), pick ->
            vm.updateEvent(event.copy(sentence = sentence, sentiment = pick))
            editing = null
        }
    }
}

@Composable
private fun TitleRow(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onBack) { Text("Back") }
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        actions()
    }
}

@Composable
private fun TextInput(label: String, state: MutableState<String>) {
    // Unlike the other fields, it is not single-line.
    OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) })
}

/** One chip an option; picking one calls onPick with it. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> Choices(options: List<T>, selected: T?, label: (T) -> String = { it.toString() }, onPick: (T) -> Unit) {
    // FlowRow wraps the chips onto further lines when they do not fit across.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option -> FilterChip(selected = option == selected, onClick = { onPick(option) }, label = { Text(label(option)) }) }
    }
}

/** A dialog with one text field a label and a sentiment pick; Save hands on the texts and the pick. */
@Composable
private fun EditorDialog(title: String, labels: List<String>, values: List<String>, sentiment: String, onDismiss: () -> Unit, onSave: (List<String>, String) -> Unit) {
    // Taken from values once, when the dialog enters composition. Reopening a closed dialog starts
    // again from the values passed then. values needs at least as many entries as labels.
    val texts = remember { values.toMutableStateList() }
    var pick by remember { mutableStateOf(sentiment) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Field i edits texts[i], and onSave receives the texts in label order, which
                // callers destructure by position.
                labels.forEachIndexed { i, label -> OutlinedTextField(texts[i], { texts[i] = it }, label = { Text(label) }) }
                Choices(sentiments, pick) { pick = it }
            }
        },
        confirmButton = { TextButton(onClick = { onSave(texts.toList(), pick) }) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
