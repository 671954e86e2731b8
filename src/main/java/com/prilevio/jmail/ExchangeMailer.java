/*
 * Sends HTML email through an Exchange Web Services endpoint. The constructor binds a single
 * service to a URL and username/password credentials, and every send overload funnels into the
 * array-based method. close releases that service and sets the field to null, so getRawService
 * returns null afterwards.
 */
package com.prilevio.jmail;

import java.net.URI;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

public class ExchangeMailer {

    private ExchangeService service = null;

    public ExchangeMailer(String ewsURI, String username, String password) throws Exception {
        this.service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        // new URI throws on a malformed address, so construction fails before any credentials are
        // set.
        this.service.setUrl(new URI(ewsURI));

        ExchangeCredentials credentials = new WebCredentials(username, password);
        this.service.setCredentials(credentials);
    }

    public void sendHtmlMail(String to, String subject, String htmlBody) throws Exception {
        sendHtmlMail(to.split(","), subject, htmlBody, new String[0]);
    }

    public void sendHtmlMail(String to, String subject, String htmlBody, String[] attachmentFiles) throws Exception {
        sendHtmlMail(to.split(","), subject, htmlBody, attachmentFiles);
    }

    public void sendHtmlMail(String[] to, String subject, String htmlBody, String[] attachmentFiles) throws Exception {
        EmailMessage msg = new EmailMessage(service);
        msg.setSubject(subject);
        msg.setBody(new MessageBody(BodyType.HTML, htmlBody));
        for (String t : to) {
            msg.getToRecipients().add(t);
        }
        for (String af : attachmentFiles) {
            // Each entry is passed as a file name to the message's attachment collection.
            msg.getAttachments().addFileAttachment(af);
        }

        // Sends the message and keeps a copy in the sender's Sent Items folder.
        msg.sendAndSaveCopy();
    }

    public ExchangeService getRawService() {
        return this.service;
    }

    public void close() {
        this.service.close();
        this.service = null;
    }

}
