package com.zhihu.matisse.engine;

/**
 * Replacement for Matisse's ImageEngine: the thumbnail loader a picker is given. The system
 * picker draws its own thumbnails, so it needs no members.
 */
public interface ImageEngine {
}
