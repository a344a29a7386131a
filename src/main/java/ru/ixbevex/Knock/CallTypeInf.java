/*
 * Integer codes for the kind of call, stored in InfoCallTrue.callType; 0 means no call.
 */
package ru.ixbevex.Knock;

class CallTypeInf {
    static final int free = 0;
    static final int callIncomingAudio = 1;
    static final int callOutcomingAudio = 2;
    static final int callIncomingVideo = 3;
    static final int callOutcomingVideo = 4;

    static final int callIncomingGroupAudio = 5;
    static final int callOutcomingGroupAudio = 6;
}
