import ejbs.WMQ_TransactedIVT;
import ejbs.WMQ_TransactedIVTHome;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IVT extends HttpServlet implements Servlet {

	static final String copyright_notice =  "Licensed Materials - Property of IBM "                     
          + "5724-H72, 5655-R36, 5724-L26, 5655-L82                "
          + "(c) Copyright IBM Corp. 1999, 2005 All Rights Reserved. "
          + "US Government Users Restricted Rights - Use, duplication or "
          + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ;
    private static final String sccsid = "@(#) com.ibm.mq.connector/IVT/IVT.java, jca, k701, k701-103-100812 1.6.2.1 09/08/17 07:48:40";
	
	private static final String CONTENT_TYPE = "text/html; charset=windows-1252";
	public static final long serialVersionUID = 4815162342L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();

		String[] mqcf = request.getParameterValues("mqcf");
		String[] dest = request.getParameterValues("dest");
		String[] transacted = request.getParameterValues("transacted");
		String[] transbean = request.getParameterValues("beanname");
		boolean transactedVal = (transacted != null) ? transacted[0].equals("on") : false;

		//If the minimal IVT parameters are not set, redirect to the index page
		//so they can fill in the IVT parameters.
		if (mqcf == null || dest == null) {
			response.sendRedirect(".");
			return;
		}

		//Fall back to defaults for missing parameters
		String mqcfName = (mqcf != null ? mqcf[0] : "IVTCF").trim();
		String destName = (dest != null ? dest[0] : "IVTQueue").trim();
		String beanName = (transbean != null ? transbean[0] : "ejb/ejbs/WMQ_TransactedIVT");

		//Set up template HTML 
		out.println("<html>");
		out.println("<head><title>"+IVTMessageBuilder.getMessage("IVTTitle")+"</title></head>");
		out.println("<body>");
		out.println("<TABLE WIDTH=100% BORDER=0>");
		out.println("<TD WIDTH=99% NOWRAP><FONT FACE=\"sans-serif\" SIZE=\"+3\"><B>"+IVTMessageBuilder.getMessage("IVTTitle")+"</B></FONT></TD>");
		out.println("<TD><IMG SRC=\"ibm.jpg\"></TD>");
		out.println("</TABLE>");
		out.println("<P><FONT FACE=\"sans-serif\" SIZE=\"+1\"><b>"+IVTMessageBuilder.getMessage("RunningIVT")+"</b></FONT><BR><BR>");

		//Inform user of IVT proceedings
		out.println("<FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("UsingCF") + "<i>" + escapeHtml(mqcfName) + "</i><br>");
		out.println(IVTMessageBuilder.getMessage("UsingDest") + "<i>" + escapeHtml(destName) + "</i><br><br>");
		if (transactedVal) {
			out.println(IVTMessageBuilder.getMessage("UsingEJB") + "<i>" + escapeHtml(beanName) + "</i><br><br>");
		}

		//Setup table to automatically track progress of IVT
		out.println("<TABLE BORDER=0>");

		boolean success = true;
		String errorIfFails = "";
		ConnectionFactory cf = null;
		Connection c = null;
		Session s = null;
		Destination d = null;
		Message m = null;
		Message mr = null;
		long messageId = System.currentTimeMillis();

		try {
			
			out.println("<td><FONT FACE=\"sans-serif\" size=-1>"+ IVTMessageBuilder.getMessage("CreatingCTX"));

			errorIfFails = IVTMessageBuilder.getMessage("FailedCreatingCTX");
			//Try to initialise the JNDI context
			//by creating an initial JNDI context instance
			InitialContext ic = new InitialContext();

			if (ic == null) {
				out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td><tr>");
				success = false;
			}
			else {
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\""+ic.getClass().getName()+"\"></td><tr>");
			}
			
			out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("LookupMQCF"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedLookupMQCF");
			try {
				//Try to find the ConnectionFactory
				cf = (ConnectionFactory) ic.lookup(mqcfName);
			}
			catch (NamingException nex) {
				//If we fail to find the CF, we retry with java: in front of
				//the CF name.
				try {
					cf = (ConnectionFactory) ic.lookup("java:"+mqcfName);
					mqcfName = "java:"+mqcfName;
				}
				catch(NamingException nx2) {
					//Both lookups failed, fail with the original exception
					throw nex;
				}
				//We only get here if we had to modify and retry MQCF lookup. Let user know...
				out.println("("+IVTMessageBuilder.getMessage("AlteredJNDI")+escapeHtml(mqcfName)+")");
			}

			if (cf == null) {
				out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td><tr>");
				success = false;
			}
			else {
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\""+cf.getClass().getName()+"\"></td><tr>");
			}

			out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("LookupDest"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedLookupDest");
			
			
			try {
				//Try to find Destination
				d = (Destination) ic.lookup(destName);
			}
			catch (NamingException nex) {
				//(See comment for ConnectionFactory for explanation)
				try {
					d = (Destination) ic.lookup("java:"+destName);
					destName = "java:"+destName;
				}
				catch(NamingException nx2) {
					throw nex;
				}
				out.println("("+IVTMessageBuilder.getMessage("AlteredJNDI")+escapeHtml(destName)+")");
			}
			
			if (d == null) {
				out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td><tr>");
				success = false;
			}
			else {
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\""+d.getClass().getName()+"\"></td><tr>");
			}
			
			out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateConnection"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedCreateConnection");
			//Try to create Connection
			c = cf.createConnection();
			if (c == null) {
				out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td><tr>");
				success = false;
			}
			else {
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\""+c.getClass().getName()+"\"></td><tr>");
			}

			out.print("<td><FONT FACE=\"sans-serif\" size=-1>"+ IVTMessageBuilder.getMessage("StartConnection"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedStartConnection");
			//Try to Start the Connection
			c.start();
			out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("StartConnectionSuccess") +"\"></td><tr>");

			out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateSession"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedCreateSession");
			//Try to create a Session
			s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			if (s == null) {
				out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td><tr>");
				success = false;
			}
			else {
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\""+s.getClass().getName()+"\"></td><tr>");
			}
			
			out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateConsumer"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedCreateConsumer");
			//Try to create a message consumer
			MessageConsumer co = s.createConsumer(d, "IVTMessageID = " + messageId);
			if (co == null) {
				out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td><tr>");
				success = false;
			}
			else {
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\""+co.getClass().getName()+"\"></td><tr>");
			}
			
			out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateProducer"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedCreateProducer");
			//Try to create a message producer
			MessageProducer pr = s.createProducer(d);
			if (pr == null) {
				out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td><tr>");
				success = false;
			}
			else {
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\""+pr.getClass().getName()+"\"></td><tr>");
			}
			
			out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateMessage"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedCreateMessage");
			//Try to create a message
			m = s.createTextMessage(IVTMessageBuilder.getMessage("MessageText"));
			m.setLongProperty("IVTMessageID", messageId);
			if (m == null) {
				out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td><tr>");
				success = false;
			}
			else {
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\""+m.getClass().getName()+"\"></td><tr>");
			}
			
			out.println("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("SendingMessage"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedSendingMessage");
			//Try to send a message
			pr.send(m);
			out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("SendingMessageSuccess") + "\"></td><tr>");

			//Try to receive the message we sent
			out.println("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("ReceivingMessage"));
			errorIfFails = IVTMessageBuilder.getMessage("FailedReceivingMessage");
			mr = co.receive(1000);
			//Verify the Message
			if (mr != null) {
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("ReceivingMessageSuccess") + "\"></td><tr>");
			}
			else {
				out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td><tr>");
				success = false;
			}

			out.println("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("ClosingConnection")); 
			errorIfFails = IVTMessageBuilder.getMessage("FailedClosingConnection");
			//Close the connection
			c.close();
			out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("ClosingConnectionSuccess") + "\"></td><tr>");

			//user has opted to test the Enterprise Archive (EJB) configuration as well
			if (transactedVal) {
				out.println("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("TransactedTest")); 
				errorIfFails = IVTMessageBuilder.getMessage("FailedTransactedTest"); 
				//The Home is looked up from the JNDI context by its JNDI name (beanName).
				//Application servers interpret this name differently, so first try the
				//name exactly as the user entered it.
				WMQ_TransactedIVTHome ejbHome = null;
				String correctedName = beanName;
				try {
					ejbHome = (WMQ_TransactedIVTHome) ic.lookup(beanName);
				}
				catch(Throwable nex) {
					//If that doesn't work, retry with 'java:' in front of the name.
					String slashProcessor = beanName;
					try
					{
						correctedName = "java:"+beanName;
						ejbHome = (WMQ_TransactedIVTHome) ic.lookup(correctedName);
					}
					catch(NamingException nx2)
					{}
					if(ejbHome == null)
					{
						//Still not found: strip leading path segments one at a time and try
						//each remaining name both as is and with 'java:' in front of it.
						boolean foundObj = false;
						while(slashProcessor.indexOf("/") != -1 && foundObj == false)
						{
							slashProcessor = slashProcessor.substring(slashProcessor.indexOf("/") + 1);
							try {
								correctedName = slashProcessor;
								ejbHome = (WMQ_TransactedIVTHome) ic.lookup(slashProcessor);
							}
							catch(NamingException nx3) {}

							if(ejbHome != null) {
								foundObj = true;
							}
							else {
								try {
									correctedName = "java:"+slashProcessor;
									ejbHome = (WMQ_TransactedIVTHome) ic.lookup("java:"+slashProcessor);
								}
								catch(NamingException nx4) {}
								if(ejbHome != null) {
									foundObj = true;
								}
							}
						}
						if(ejbHome == null)
						{
							//If we are here we have run out of possibilities and are going to have to fail.
							//The real exception is the one we couldn't find the ejbHome with full name.
							throw nex;
						}
					}
				}

				if (ejbHome != null) {
					//Getting a valid ejbHome this way indicates the app has successfully installed also as an EAR
					errorIfFails = IVTMessageBuilder.getMessage("TransactedTestFailed");
					if(!correctedName.equals(beanName))
					{//JNDI name was altered from what was originally given in order to get the EJBHome. Let the user know.
						out.println("("+IVTMessageBuilder.getMessage("AlteredJNDI")+escapeHtml(correctedName)+")");
					}
					//EJB home found, now create bean, passing it the JNDI names under test
					WMQ_TransactedIVT ivtBean = ejbHome.create();
					ivtBean.doTransacted(mqcfName, destName);
				}
				out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("TransactedTestSuccess") + "\"></td><tr></p>");
			}
			
			//Close table
			out.println("</table>");

		}
		catch (Throwable e) {
			success = false;
			printFailureMessage(errorIfFails, out);
			if (e instanceof JMSException)
			{//the throwable being caught is a JMSException
				out.println("JMS Exception:</font></font><br><pre>");
			}
			else if (e instanceof NamingException)
			{//the throwable being caught is a NamingException
				out.println("Naming Exception:</font></font><br><pre>");
			}
			else
			{//the throwable being caught is something other than those two
				out.println("Exception:</font></font><br><pre>");
			}
			printPreformattedMessage(e.toString(), out);
			out.println("</pre>");
			createPopupStackTrace(e, out);

			//There was an unexpected error, close session and connection if open
			//and return so user can try again.
			try {
				if (s != null) s.close();
				if (c != null) c.close();
				return;
			}
			catch (JMSException e1) {
				return;
			}
		}
		//Report the outcome and close off the page
		finally {

			String rerunCommand = "?mqcf=" + mqcfName + "&dest=" + destName;
			if (transactedVal) {//we want to retain the Enterprise Archive IVT settings should they want to rerun IVT
				rerunCommand = rerunCommand + "&transacted=on";
				if(!beanName.equals("ejb/ejbs/WMQ_TransactedIVT"))//something other than the default 
				{
					rerunCommand = rerunCommand + "&beanname=" + beanName;
				}
			}

			if (success) {
				success(out, mr, rerunCommand);
			} 
			else {
				failure(out, rerunCommand);
			}

			//Close off HTML
			out.println("</body></html>");
			out.close();
		}

	}

	private void success(PrintWriter out, Message mr, String rerunCommand) {

		//This test has been successful, report this to user, and allow them to view the message.
		//Also allow them to re-run the IVT

		out.println("<P><FONT FACE=\"sans-serif\" SIZE=\"+1\"><b>" + IVTMessageBuilder.getMessage("IVTSuccess") + "</b></FONT><BR>");
		out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
		out.println("function openIVTmessage()");
		out.println("{");
		out.println("var windowCreator=window.open('','IVTmessageWindow','height=455,width=600,resizable=yes,scrollbars=yes');");
		out.println("windowCreator.document.write('<html><head><title>"+IVTMessageBuilder.getMessage("IVTRecMessTitle")+"</title>');");
		out.println("windowCreator.document.write('</head><body>');");
		out.println("windowCreator.document.write('<p>"+ IVTMessageBuilder.getMessage("IVTRecMess") + "<pre>');");
		//Write the received message line by line into the popup window
		String messageText = mr.toString();
		String[] messageTextArray = messageText.split("\\n");
		for (int i = 0; i < messageTextArray.length; i++) {
			if (messageTextArray[i] != "") out.println("windowCreator.document.write('" + escapeHtml(messageTextArray[i]).trim() + "\\n');");
		}
		out.println("windowCreator.document.write('</pre><center><form><input type=button value=\"" + IVTMessageBuilder.getMessage("CloseWindow") + "\" onClick=\"javascript:self.close();\"></form></center>');");
		out.println("windowCreator.document.write('</body></html>');");
		out.println("windowCreator.document.close();");
		out.println("if (window.focus) {windowCreator.focus()}");
		out.println("}");
		out.println("</SCRIPT>");
		out.println("<form><input type=button value=\"" + IVTMessageBuilder.getMessage("ViewContents") + "\" onClick=\"javascript:openIVTmessage();\"></P>");
		out.println("<FONT FACE=\"sans-serif\" size=-1><A HREF=\"IVT" + escapeHtml(rerunCommand) + "\">" + IVTMessageBuilder.getMessage("RerunIVT") + "</A></FONT><br>");

	}
	private void failure(PrintWriter out, String rerunCommand) {
		//This test has failed, report this to user, and allow them to
		//try again, or first change the parameters

		out.println("<P><FONT FACE=\"sans-serif\" SIZE=\"+1\"><b>" + IVTMessageBuilder.getMessage("IVTFailed") + "</b></FONT><BR>");
		out.println("<FONT FACE=\"sans-serif\" size=-1><A HREF=\"IVT" + escapeHtml(rerunCommand) + "\">" + IVTMessageBuilder.getMessage("RetryIVT") + "</A><br>");
		out.println("<A HREF=\".\">" + IVTMessageBuilder.getMessage("ChangeIVTParams") + "</a></font><br>");

	}

	private void printPreformattedMessage(String messageText, PrintWriter out) {

		//Print the text line by line, breaking it up on the line feeds
		String[] messageTextArray = messageText.split("\\n");

		for (int i = 0; i < messageTextArray.length; i++) {
			if (messageTextArray[i] != "") out.println(escapeHtml(messageTextArray[i]));
		}

	}

	private void printFailureMessage(String error, PrintWriter out) {
		//Print table cell containing error message
		out.println(error + "</td><td><img src=\"error.gif\"></td><tr></table>");
		out.println("<P><FONT FACE=\"sans-serif\" SIZE=\"+1\"><b>Installation Verification Test failed!</b></FONT><BR>");
		out.println("<P><FONT FACE=\"sans-serif\" size=-1>Error received - ");
	}

	private void createPopupStackTrace(Throwable e, PrintWriter out) {
		//Create a popup window which will print the stack trace, from the throwable that was caught.

		out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
		out.println("function displayStackTracemessage()");
		out.println("{");
		out.println("var windowCreator=window.open('','StackTraceWindow','height=430,width=750,resizable=yes,scrollbars=yes');");
		out.println("windowCreator.document.write('<html><head><title>Installation Verification Test - Stack Trace</title>');");
		out.println("windowCreator.document.write('</head><body>');");
		out.println("windowCreator.document.write('<p><FONT FACE=\"sans-serif\" size=-1>Stack Trace for exception " + e.getClass() + "</font><pre>');");

		//Extract stack trace
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(bs));
		String messageText = bs.toString();

		//Append the stack traces of any linked exceptions of a JMSException
		while(e != null && e instanceof JMSException) {
			e = ((JMSException)e).getLinkedException();
			if(e != null) {
				messageText = messageText + "JMSException.getLinkedException():\n";
				bs.reset();
				e.printStackTrace(new PrintStream(bs));
				messageText = messageText + bs.toString();
			}
			else {
				messageText = messageText + "JMSException.getLinkedException(): null\n";
			}
		}

		String[] messageTextArray = messageText.split("\\n");
		for (int i = 0; i < messageTextArray.length; i++) {
			if (messageTextArray[i] != "") {
				//Escape single quote marks, otherwise the string written on the javascript
				//window.write call is truncated at the first single quote mark.
				String outputLine = escapeHtml(messageTextArray[i]).replaceAll("'","\\\\'");
				//Write the outputLine to the javascript window
				out.println("windowCreator.document.write('" + outputLine.trim() + "\\n');");
			}
		}
		out.println("windowCreator.document.write('</pre><center><form><input type=button value=\"Close Window\" onClick=\"javascript:self.close();\"></form></center>');");
		out.println("windowCreator.document.write('</body></html>');");
		out.println("windowCreator.document.close();");
		out.println("if (window.focus) {windowCreator.focus()}");
		out.println("}");
		out.println("</SCRIPT>");
		out.println("<form><input type=button value=\"View Stack Trace\" onClick=\"javascript:displayStackTracemessage();\"></P>");
	}

	private static String escapeHtml(String text) {
		//Escape characters with a special meaning in HTML
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&#39;");
	}
}
