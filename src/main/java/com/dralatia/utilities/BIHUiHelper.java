/*
 * Toggles a baggage-fees area inside the given view between a short text summary and a full HTML
 * description in a WebView, and sets the read-more label to match. The view must contain all three
 * ids.
 */
package com.dralatia.utilities;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatia.R;

public class BIHUiHelper
{
    public static void showHideFees( Context context, View vi )
    {
        WebView              feesWebView               = ( WebView ) vi.findViewById( R.id.feesWebView );
        TextView             feesShortText             = ( TextView ) vi.findViewById( R.id.baggage_fees_short_text );
        TextView             feesReadMoreText          = ( TextView ) vi.findViewById( R.id.baggage_fees_read_more_text );
        // The WebView's visibility is the only state kept, so each call flips it. A visible
        // WebView collapses to the short text, and any other state, including GONE or INVISIBLE at
        // first layout, expands.
        if ( feesWebView.getVisibility() == View.VISIBLE )
        {
            feesShortText.setVisibility( View.VISIBLE );
            feesWebView.setVisibility( View.GONE );
            feesReadMoreText.setText( "Read More" );
        }
        else
        {
            feesShortText.setVisibility( View.GONE );
            feesWebView.setVisibility( View.VISIBLE );
            // The HTML string resource is loaded again on every expand rather than once.
            feesWebView.loadData( context.getString( R.string.baggage_fees_long_html ), "text/html", "UTF-8" );
            feesWebView.bringToFront();
            feesReadMoreText.setText( "Read Less" );
        }
    }
}
