/*
 * Immutable value object that carries the figures of one finished call: its cost, its duration,
 * the balance left afterward, the number dialled and a message. All fields are final and set once
 * by the constructor, so an instance can be handed between components without being changed.
 */
package com.talvovio.row.calls.eventbusModel;

/**
 * What the call summary shows of the call just ended.
 */
public class CallInfoEventModel {
    private final double callCost;
    /**
     * Held as a long, so it stores whole minutes only; any rounding happens before construction.
     */
    private final long durationInMinute;
    private final double accountBalanceAfterCall;
    private final String calledNumber;
    private final String message;

    public CallInfoEventModel(double callCost, long durationInMinute, double accountBalanceAfterCall,
                              String calledNumber, String message) {
        this.callCost = callCost;
        this.durationInMinute = durationInMinute;
        this.accountBalanceAfterCall = accountBalanceAfterCall;
        this.calledNumber = calledNumber;
        this.message = message;
    }

    public double getCallCost() { return callCost; }
    public long getDurationInMinute() { return durationInMinute; }
    public double getAccountBalanceAfterCall() { return accountBalanceAfterCall; }
    public String getCalledNumber() { return calledNumber; }
    public String getMessage() { return message; }
}
