/*
 * Two modes for whether audio that becomes ready after a pause starts at once.
 */
package com.dravavio.qiwu.common;

/**
 * NORMAL plays audio as soon as it is ready; MANUAL (a pause by hand) holds it until resume.
 */
public enum PauseType {
    NORMAL, MANUAL
}
