package snm;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import apps.util.Log;

/**
 * The app's SNMP v2c client. One session serves every request; a listener given to SnmpSetNew
 * cancels its request on that session when it has answered.
 */
public class MYSNMP {
	private static Snmp session;

	private static synchronized Snmp getSession() throws IOException {
		if (session == null) {
			session = new Snmp(new DefaultUdpTransportMapping());
			session.listen();
		}
		return session;
	}

	// Short timeout and one retry: the analog screen polls eight values a tick.
	private CommunityTarget target(String ip, String port, String community) {
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString(community));
		target.setAddress(GenericAddress.parse("udp:" + ip + "/" + port));
		target.setVersion(SnmpConstants.version2c);
		target.setTimeout(1000);
		target.setRetries(1);
		return target;
	}

	/**
	 * Reads one value and returns it as text, or "no" on no answer, an error or an exception.
	 */
	public String SNMP_GET(String ip, String port, String oid, String community)
			throws InterruptedException {
		try {
			PDU pdu = new PDU();
			pdu.setType(PDU.GET);
			pdu.add(new VariableBinding(new OID(oid)));
			PDU response = getSession().send(pdu, target(ip, port, community))
					.getResponse();
			if (response == null || response.getErrorStatus() != PDU.noError
					|| response.get(0).getVariable().isException()) {
				Log.d("SNMP_GET " + oid + " no answer");
				return "no";
			}
			return response.get(0).getVariable().toString();
		} catch (Exception e) {
			Log.d("SNMP_GET " + e);
			return "no";
		}
	}

	/**
	 * Sends a SET of value without waiting; the listener gets the answer, or a null response on
	 * timeout.
	 */
	public void SnmpSetNew(String ip, String port, String community, String oid,
			int value, ResponseListener listener) throws IOException {
		PDU pdu = new PDU();
		pdu.setType(PDU.SET);
		pdu.add(new VariableBinding(new OID(oid), new Integer32(value)));
		getSession().send(pdu, target(ip, port, community), null, listener);
	}
}
