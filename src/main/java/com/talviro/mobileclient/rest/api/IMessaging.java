/*
 * Declares messaging endpoints that post an SMS or an email as a serialized object and return a
 * typed send response. The Dto-based calls add organization and login headers.
 */
package com.talviro.mobileclient.rest.api;

import com.talviro.mobileclient.types.EmailDto;
import com.talviro.mobileclient.types.SendEmailResponse;
import com.talviro.mobileclient.types.SendSMSResponse;
import mobileclient.talviro.com.model.messaging.SmsDto;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface IMessaging {
    /**
     * All message content goes in the SmsDto body; nothing but the headers is put outside it.
     */
    @POST("/messaging/sms")
    SendSMSResponse sendSMSWithDto(@Header("organization") String organization,
                                   @Header("login") String login,
                                   @Body SmsDto smsDto);

    @POST("/messaging/not-used")
    SendSMSResponse sendSMS(String sender, String recipient, String message,
                            String callback, List<String> stations, String webhook);

    /**
     * Mirrors sendSMSWithDto for email, posting an EmailDto body to /messaging/email.
     */
    @POST("/messaging/email")
    SendEmailResponse sendEmailWitDto(@Header("organization") String organization,
                                      @Header("login") String login,
                                      @Body EmailDto emailDto);

    @POST("/messaging/not-used")
    SendEmailResponse sendEmail(String sender, String recipient, String message,
                                String callback, List<String> stations, String webhook,
                                String priority);
}
