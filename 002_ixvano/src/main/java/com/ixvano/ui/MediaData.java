package com.ixvano.ui;

/**
 * Media data as MediaManager.getData returns it, for a presenter's setData.
 */
public interface MediaData extends MediaResource {
}
