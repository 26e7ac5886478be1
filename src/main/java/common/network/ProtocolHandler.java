package common.network;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Packet table of one side of a protocol: for each state the packet classes received and sent,
 * numbered per state and direction in the order they were added. Each class belongs to exactly
 * one state.
 */
public class ProtocolHandler<S> {
	private final S initial;
	private final Map<S, List<Constructor<? extends PacketIncoming<?>>>> incoming = new HashMap<>();
	private final Map<S, Map<Class<? extends PacketOutgoing>, Integer>> outgoing = new HashMap<>();
	private final Map<Class<?>, S> states = new IdentityHashMap<>();
	private boolean built;

	public ProtocolHandler(S initial, S[] states) {
		this.initial = initial;
		for (S state : states) {
			this.incoming.put(state, new ArrayList<>());
			this.outgoing.put(state, new IdentityHashMap<>());
		}
	}

	private void register(S state, Class<?> clazz) {
		if (this.built)
			throw new IllegalStateException("Protokoll ist bereits fertig aufgebaut");
		if (!this.incoming.containsKey(state))
			throw new IllegalArgumentException("Unbekannter Zustand " + state);
		if (this.states.put(clazz, state) != null)
			throw new IllegalArgumentException("Paket " + clazz.getSimpleName() + " ist bereits registriert");
	}

	public ProtocolHandler<S> incoming(S state, Class<? extends PacketIncoming<?>> clazz) {
		this.register(state, clazz);
		try {
			Constructor<? extends PacketIncoming<?>> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			this.incoming.get(state).add(ctor);
		}
		catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("Paket " + clazz.getSimpleName() + " hat keinen leeren Konstruktor", e);
		}
		return this;
	}

	public ProtocolHandler<S> outgoing(S state, Class<? extends PacketOutgoing> clazz) {
		this.register(state, clazz);
		Map<Class<? extends PacketOutgoing>, Integer> ids = this.outgoing.get(state);
		ids.put(clazz, ids.size());
		return this;
	}

	public ProtocolHandler<S> build() {
		this.built = true;
		return this;
	}

	public S getInitialState() {
		return this.initial;
	}

	/**
	 * The state the packet's class was added for, or null if it is not part of this protocol.
	 */
	public S getState(Object packet) {
		return this.states.get(packet.getClass());
	}

	/**
	 * The id of the outgoing packet in the state, or -1 if it is not sent in that state.
	 */
	public int getOutgoingId(S state, PacketOutgoing packet) {
		Map<Class<? extends PacketOutgoing>, Integer> ids = this.outgoing.get(state);
		Integer id = ids == null ? null : ids.get(packet.getClass());
		return id == null ? -1 : id;
	}

	/**
	 * A new empty packet for the incoming id in the state, or null if there is none.
	 */
	public PacketIncoming<?> createIncoming(S state, int id) throws ReflectiveOperationException {
		List<Constructor<? extends PacketIncoming<?>>> ctors = this.incoming.get(state);
		return ctors == null || id < 0 || id >= ctors.size() ? null : ctors.get(id).newInstance();
	}
}
