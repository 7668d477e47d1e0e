package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Replacement for Matisse's Glide-backed ImageEngine; the system picker does not use it.
 */
public class GlideEngine implements ImageEngine {
}
