/*
 * Holds the fields of a gateway authorization reply as public strings. The static factory create
 * fills all of them in one step.
 */
package com.nordenia.networkbuilder.core.cashcarry.entity;

/**
 * The fields of a gateway authorization reply.
 */
public class ResponseGateway {

    public String result;
    public String respMSG;
    public String message;
    public String authCode;
    public String pnRef;
    public String hostCode;
    public String cvResult;
    public String avsResult;
    public String avsResultTXT;
    public String streetMatchTXT;
    public String zipMatchTXT;
    public String commercialCard;
    public String extData;

    /**
     * Each argument is copied into the field of the same name, in field order. Swapping two
     * neighbouring strings still compiles but fills the wrong fields, and no value is checked or
     * trimmed.
     */
    public static ResponseGateway create(String result, String respMSG, String message,
            String authCode, String pnRef, String hostCode, String cvResult, String avsResult,
            String avsResultTXT, String streetMatchTXT, String zipMatchTXT, String commercialCard,
            String extData) {
        ResponseGateway response = new ResponseGateway();
        response.result = result;
        response.respMSG = respMSG;
        response.message = message;
        response.authCode = authCode;
        response.pnRef = pnRef;
        response.hostCode = hostCode;
        response.cvResult = cvResult;
        response.avsResult = avsResult;
        response.avsResultTXT = avsResultTXT;
        response.streetMatchTXT = streetMatchTXT;
        response.zipMatchTXT = zipMatchTXT;
        response.commercialCard = commercialCard;
        response.extData = extData;
        return response;
    }
}
