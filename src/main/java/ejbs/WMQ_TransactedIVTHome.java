package ejbs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

//Home interface of the transacted IVT bean, looked up by the IVT servlet
public interface WMQ_TransactedIVTHome extends EJBHome {

	public WMQ_TransactedIVT create() throws CreateException, RemoteException;
}
