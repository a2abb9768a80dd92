/*
 * Row callbacks for a whole-item tap and a lock-icon tap, each by position.
 */
package com.alririx.WRSGM.module.files_manager;

public interface OnVideoItemClickListener {

    void onItemClick(int adapterPosition);

    void onLockClick(int adapterPosition);

}
