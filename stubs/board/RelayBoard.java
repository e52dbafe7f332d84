// A stand-in for the relay board (a device): a small SNMP agent on 127.0.0.1 with two relay masks and eight analog inputs.
package board;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Keeps the relay masks of JP3 and JP5 as they are SET (0 at first) and answers them to GET,
 * answers the analog inputs with the values it was started with, drops requests of another
 * community and prints each request it serves.
 * Command line: port community a1 ... a8
 */
public class RelayBoard implements CommandResponder {
	public static final String JP3 = ".1.3.6.1.4.1.19865.1.2.1.33.0";
	public static final String JP5 = ".1.3.6.1.4.1.19865.1.2.2.33.0";
	public static final String ANALOG = ".1.3.6.1.4.1.19865.1.2.3.";

	private final Map<OID, Variable> values = new HashMap<OID, Variable>();
	private final OctetString community;
	private final Snmp snmp;

	public RelayBoard(int port, String community, int... analog) throws IOException {
		this.community = new OctetString(community);
		values.put(new OID(JP3), new Integer32(0));
		values.put(new OID(JP5), new Integer32(0));
		for (int i = 0; i < analog.length; i++)
			values.put(new OID(ANALOG + (i + 1) + ".0"), new Integer32(analog[i]));
		snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	public void stop() throws IOException {
		snmp.close();
	}

	/** The relay mask last SET at oid (JP3 or JP5). */
	public synchronized int mask(String oid) {
		return values.get(new OID(oid)).toInt();
	}

	/** Sets the relay mask at oid, as if another client had switched the relays. */
	public synchronized void setMask(String oid, int mask) {
		values.put(new OID(oid), new Integer32(mask));
	}

	public synchronized void processPdu(CommandResponderEvent event) {
		PDU pdu = event.getPDU();
		if (pdu == null || !community.equals(new OctetString(event.getSecurityName())))
			return;
		event.setProcessed(true);
		PDU response = (PDU) pdu.clone();
		response.setType(PDU.RESPONSE);
		for (VariableBinding vb : response.getVariableBindings()) {
			Variable v = values.get(vb.getOid());
			boolean relays = vb.getOid().equals(new OID(JP3)) || vb.getOid().equals(new OID(JP5));
			if (pdu.getType() == PDU.SET && relays) {
				values.put(vb.getOid(), vb.getVariable());
				System.out.println("SET " + vb.getOid() + " = " + vb.getVariable());
			} else if (pdu.getType() == PDU.GET) {
				vb.setVariable(v == null ? Null.noSuchObject : v);
				System.out.println("GET " + vb.getOid() + " -> " + vb.getVariable());
			} else {
				response.setErrorStatus(PDU.notWritable);
				System.out.println(PDU.getTypeString(pdu.getType()) + " " + vb.getOid() + " refused");
			}
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
					event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(),
					response, event.getMaxSizeResponsePDU(), event.getStateReference(),
					new StatusInformation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		int[] analog = new int[8];
		for (int i = 0; i < 8; i++)
			analog[i] = Integer.parseInt(args[i + 2]);
		new RelayBoard(Integer.parseInt(args[0]), args[1], analog);
		System.out.println("Relay board on 127.0.0.1/" + args[0] + ", community " + args[1]);
		// The agent's threads are daemons: serve until killed.
		Thread.currentThread().join();
	}
}
