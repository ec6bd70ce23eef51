/*
 * Tap callback that receives the tapped row's adapter position.
 */
package com.welrolia.id.event;

public interface ComicClickListener {

    void click(int position);

}
