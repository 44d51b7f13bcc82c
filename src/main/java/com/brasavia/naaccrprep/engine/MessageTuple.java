/*
 * Pairs a message text with its GuiConstants.MessageType; the package-private constructor and
 * getters limit use to engine classes.
 */
package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.shared.GuiConstants;

public class MessageTuple {

    private final String _msg;

    private final GuiConstants.MessageType _type;

    MessageTuple(String msg, GuiConstants.MessageType type) {
        _msg = msg;
        _type = type;
    }

    String getMessage() {
        return _msg;
    }

    GuiConstants.MessageType getMessageType() {
        return _type;
    }
}
