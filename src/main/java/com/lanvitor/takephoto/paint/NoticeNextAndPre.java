/*
 * A single callback with no arguments; BlurFragment implements it.
 */
package com.lanvitor.takephoto.paint;

/**
 * BlurView's strokes changed: the host updates its undo and redo buttons.
 */
public interface NoticeNextAndPre {
    void notice();
}
