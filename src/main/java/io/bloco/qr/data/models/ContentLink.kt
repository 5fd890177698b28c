package io.bloco.qr.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.bloco.qr.data.models.Content.Link")
data class ContentLink(
    override val format: CodeFormat? = null,
    val url: String,
    val title: String? = null,
) : Content() {
    /**
     * A null or blank title is dropped, leaving just the URL; otherwise "title (url)".
     */
    override val shortDescription: String
        get() = if (title?.isNotBlank() == true) "$title ($url)" else url

    /**
     * The title goes on its own line above the URL only when it is not blank.
     */
    override val textContent: String
        get() = (if (title?.isNotBlank() == true) "$title\n" else "") + url

    override fun toString(): String = "Link(format=$format, url=$url, title=$title)"
}
