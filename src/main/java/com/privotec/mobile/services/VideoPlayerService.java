package com.privotec.mobile.services;

/**
 * Injected into MainActivity; its members are called from native code.
 */
public class VideoPlayerService {
}
