package ejbs;

import javax.ejb.EJBObject;

//Remote interface of the transacted IVT bean
public interface WMQ_TransactedIVT extends EJBObject {

	//Puts a message on the destination and gets it back, each under its own transaction
	public void doTransacted(String cfName, String destName) throws Exception;
}
