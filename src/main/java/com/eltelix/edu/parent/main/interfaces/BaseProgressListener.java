/*
 * Callback interface that receives a single progress value as a double.
 */
package com.eltelix.edu.parent.main.interfaces;

/**
 * 进度监听
 */
public interface BaseProgressListener {
   void onProgress(double progress);
}
