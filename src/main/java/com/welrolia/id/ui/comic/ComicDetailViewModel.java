package com.welrolia.id.ui.comic;

import com.welrolia.id.base.BaseViewModel;

/**
 * The comic screen's state, which is the shared BaseViewModel's: the screen reads it from there.
 */
public class ComicDetailViewModel extends BaseViewModel {
}
