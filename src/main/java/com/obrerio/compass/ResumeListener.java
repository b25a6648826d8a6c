/*
 * Callback that a host implements to learn when CompassDialog resumes.
 */
package com.obrerio.compass;

public interface ResumeListener {
    void onResumed();
}
