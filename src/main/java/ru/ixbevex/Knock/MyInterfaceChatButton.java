package ru.ixbevex.Knock;

/** The chat screen's buttons follow the message selection: 0 nothing selected, 1 selected. */
public interface MyInterfaceChatButton {
    /**
     * Only 0 and 1 have a meaning for state.
     */
    void workButtonItemChat(int state);
}
