/*
 * Abstract base for message payloads; every subclass must implement Parcelable, and Message
 * parcels it by class name.
 */
package com.aldelin.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    protected MessageContent() {}
}
