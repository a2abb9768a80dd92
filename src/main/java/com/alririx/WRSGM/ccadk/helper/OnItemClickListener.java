package com.alririx.WRSGM.ccadk.helper;

/**
 * Callback used by both adapters; receives the clicked holder's adapter position.
 */
public interface OnItemClickListener {

    /**
     * Item click.
     *
     * @param position adapter position of the clicked item.
     */
    void onItemClick(int position);
}
