/*
 * Keeps named agreement states and one current state; clicks and back presses go to the current
 * state, which may switch to another registered state through changeState.
 */
package com.coloros.videoeditor.userAgreement;

import com.coloros.videoeditor.userAgreement.state.AbstractState;

import java.util.HashMap;

/**
 * 状态管理器
 */
public class StateManager {
    private final HashMap<String, AbstractState> states = new HashMap<>();
    private AbstractState currentState;

    public void registerState(String key, AbstractState state) {
        // A second registration under the same key replaces the first.
        states.put(key, state);
    }

    public AbstractState getState(String key){
        return states.get(key);
    }

    public void changeState(AbstractState newState) {
        // Assigned before onEnter so that a state calling changeState from onEnter ends up
        // current; newState must be non-null.
        currentState = newState;
        currentState.onEnter(this);
    }

    public void handleClick(int viewId) {
        // Before the first changeState there is no current state and input is ignored.
        if (currentState != null) {
            currentState.onButtonClick(viewId, this);
        }
    }

    public void handleBackPressed() {
        if (currentState != null) {
            currentState.onBack(this);
        }
    }
}
