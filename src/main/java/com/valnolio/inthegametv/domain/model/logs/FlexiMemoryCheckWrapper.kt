package com.valnolio.inthegametv.domain.model.logs

/**
 * The memory check made before a flexi is shown.
 */
data class FlexiMemoryCheckWrapper(
    val data: FlexiMemoryCheckData,
) : ILog {
    @Transient
    override val displayContent: ILogContent = data
    @Transient
    override val sendToRemote: Boolean = false
    @Transient
    override val priority: Int = 2
}
