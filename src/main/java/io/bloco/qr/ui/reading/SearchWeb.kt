/*
 * Provides a reading action that hands the stored text to whichever app answers a web search
 * intent, passing it as the search query extra.
 */
package io.bloco.qr.ui.reading

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import io.bloco.qr.R

data class SearchWeb(val query: String) : ReadingAction {
    override val nameRes = R.string.search_web
    override val iconRes = R.drawable.ic_search

    override val onClick: (Context) -> Unit = { context ->
        context.startActivity(
            Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, query)
        )
    }
}
