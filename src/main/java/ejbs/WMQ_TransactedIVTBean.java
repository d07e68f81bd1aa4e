/*
 * Sends a text message tagged with the current time in milliseconds, then receives it back by a
 * selector on that tag, each step inside its own bean-managed UserTransaction. The transaction
 * comes from the stored session context, so the container must call setSessionContext before
 * doTransacted runs.
 */
package ejbs;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

//Stateless session bean with bean-managed transactions: the transacted part of the IVT
public class WMQ_TransactedIVTBean implements SessionBean {

	private SessionContext context = null;

	public void doTransacted(String cfName, String destName) throws Exception {
		InitialContext ic = new InitialContext();
		ConnectionFactory cf = (ConnectionFactory) ic.lookup(cfName);
		Destination d = (Destination) ic.lookup(destName);
		long messageId = System.currentTimeMillis();
		UserTransaction ut = context.getUserTransaction();

		//First transaction: put the message
		ut.begin();
		Connection c = cf.createConnection();
		Session s = c.createSession(true, Session.SESSION_TRANSACTED);
		Message m = s.createTextMessage("IVT transacted test message.");
		m.setLongProperty("IVTMessageID", messageId);
		s.createProducer(d).send(m);
		c.close();
		ut.commit();

		//Second transaction: get the same message back
		ut.begin();
		c = cf.createConnection();
		// Delivery to consumers stays stopped until start is called, so without it receive would
		// wait out its timeout and return null.
		c.start();
		s = c.createSession(true, Session.SESSION_TRANSACTED);
		// The selector matches only the message sent above, e.g. IVTMessageID = 42 when messageId
		// is 42; receive waits at most 1000 ms and returns null on timeout.
		Message mr = s.createConsumer(d, "IVTMessageID = " + messageId).receive(1000);
		c.close();
		ut.commit();
		// The null check comes after commit, so a missed message still ends the second transaction
		// before the exception is thrown.
		if (mr == null) {
			throw new JMSException("Transacted message " + messageId + " was not received");
		}
	}

	public void ejbCreate() {}
	public void ejbRemove() {}
	public void ejbActivate() {}
	public void ejbPassivate() {}
	public void setSessionContext(SessionContext context) {
		this.context = context;
	}
}
