/*
 * Nests the task notice under result and template, each with a default, so the notice is an empty
 * string when built without arguments.
 */
package com.zenbefen.android.lib_architecture.model

/** The task-trigger API's answer: the notice of the task the user completed. */
data class TaskTriggerModel(
    val error_code: Int = 0,
    val result: TaskTriggerResult = TaskTriggerResult(),
)

data class TaskTriggerResult(val template: TaskTemplate = TaskTemplate())

data class TaskTemplate(val template_notice: String = "")
