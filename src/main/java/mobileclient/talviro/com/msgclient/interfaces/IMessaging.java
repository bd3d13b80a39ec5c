package mobileclient.talviro.com.msgclient.interfaces;

import java.util.List;

import com.talviro.mobileclient.types.EmailDto;
import mobileclient.talviro.com.model.messaging.SmsDto;
import mobileclient.talviro.com.msgclient.types.SendEmailResponse;
import mobileclient.talviro.com.msgclient.types.SendSMSResponse;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/** Interface for the class to allow sending SMS and E-Mail messages
 */
public interface IMessaging {

    // Not mapped to a real endpoint; the parameters carry no Retrofit annotations
    @POST("/messaging/not-used")
    SendEmailResponse sendEmail(String organizationId, String sourceLogin, String informationType,
                                String messageId, List<String> logins, String subject, String message);

    // Sends the e-mail on behalf of the sending login to the recipients
    @POST("/messaging/email")
    SendEmailResponse sendEmailWitDto(@Header("organization") String organization,
                                      @Header("login") String sendingLogin,
                                      @Body EmailDto email);

    // Not mapped to a real endpoint; the parameters carry no Retrofit annotations
    @POST("/messaging/not-used")
    SendSMSResponse sendSMS(String organizationId, String sourceLogin, String informationType,
                            String messageId, List<String> logins, String sms);

    // Sends the SMS message on behalf of the sending login to the recipients
    @POST("/messaging/sms")
    SendSMSResponse sendSMSWithDto(@Header("organization") String organization,
                                   @Header("login") String sendingLogin,
                                   @Body SmsDto sms);
}
