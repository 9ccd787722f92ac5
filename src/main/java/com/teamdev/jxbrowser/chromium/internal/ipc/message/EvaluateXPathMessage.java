/*
 * Carries an XPath expression and the node to evaluate it against, both as given, and brings back
 * a result id, a numeric result type and an error message. The five-argument constructor leaves
 * errorMsg null, which toString prints as null between quotes. The six-argument constructor also
 * sets errorMsg.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Evaluates an XPath expression; the reply carries the result id (negative if invalid) and errorMsg.
 */
public class EvaluateXPathMessage extends DataMessage {
    @MessageField
    private String expression;
    @MessageField
    private long contextNodePtr;
    /**
     * The uid-only constructor leaves this at 0, which is not negative, so a message that was
     * never filled does not read as an invalid result.
     */
    @MessageField
    private long resultId;
    /**
     * A plain int with no enum mapping here, so any number passes through without a check.
     */
    @MessageField
    private int resultType;
    @MessageField
    private String errorMsg;

    public EvaluateXPathMessage(int uid) {
        super(uid);
    }

    public EvaluateXPathMessage(int uid, String expression, long contextNodePtr, long resultId,
                                int resultType) {
        super(uid);
        this.expression = expression;
        this.contextNodePtr = contextNodePtr;
        this.resultId = resultId;
        this.resultType = resultType;
    }

    public EvaluateXPathMessage(int uid, String expression, long contextNodePtr, long resultId,
                                int resultType, String errorMsg) {
        super(uid);
        this.expression = expression;
        this.contextNodePtr = contextNodePtr;
        this.resultId = resultId;
        this.resultType = resultType;
        this.errorMsg = errorMsg;
    }

    public String getExpression() {
        return expression;
    }

    public long getContextNodePtr() {
        return contextNodePtr;
    }

    public long getResultId() {
        return resultId;
    }

    public int getResultType() {
        return resultType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "EvaluateXPathMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", expression='" + expression + '\'' +
               ", contextNodePtr=" + contextNodePtr +
               ", resultId=" + resultId +
               ", resultType=" + resultType +
               ", errorMsg='" + errorMsg + '\'' +
               '}';
    }
}
