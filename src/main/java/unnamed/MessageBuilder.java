package unnamed;

public abstract class MessageBuilder implements Cloneable {

	/**
	 * Default instance of the type being built.
	 */
	public final ProtoMessage defaultInstance;

	public ProtoMessage instance;

	/**
	 * Starts from a mutable copy of the given default instance, which itself must be immutable.
	 */
	public MessageBuilder(ProtoMessage defaultInstance) {
		this.defaultInstance = defaultInstance;

		if (defaultInstance.isMutable()) {

			// Building from a mutable default is refused, because every new instance is derived
			// from it.
			Logger.argumentError("Default instance must be immutable.");
			throw null;
		}

		instance = defaultInstance.newMutableInstance();
	}

	/**
	 * Verifies that the message is initialized, then returns {@link #buildPartial()}.
	 */
	public final ProtoMessage build() {

		ProtoMessage built = buildPartial();
		if (!ProtoMessage.isInitialized(built, true)) {
			throw new MessageNotInitializedException();
		}
		return built;
	}

	/**
	 * Freezes the current instance in place. Later edits must go through ensureMutable, so a
	 * message already returned never changes.
	 */
	public final ProtoMessage buildPartial() {
		if (!instance.isMutable()) {
			// Nothing to do.
			return instance;
		}
		// Marks the current instance as unmodifiable.
		SchemaRegistry.INSTANCE.schemaFor(instance.getClass()).makeImmutable(instance);
		instance.markImmutable();

		return instance;
	}

	/**
	 * Replaces an immutable instance with a mutable copy of it.
	 */
	public final void ensureMutable() {

		// Copies into a fresh mutable instance instead of unfreezing, so messages returned by
		// buildPartial stay immutable.
		if (!instance.isMutable()) {
			final ProtoMessage newInstance = defaultInstance.newMutableInstance();
			final ProtoMessage oldInstance = instance;

			SchemaRegistry.INSTANCE.schemaFor(newInstance.getClass()).mergeFrom(newInstance, oldInstance);
			instance = newInstance;
		}
	}

	@Override
	public final Object clone() {
		MessageBuilder copy = (MessageBuilder) defaultInstance.dynamicMethod(5);
		// This also freezes the instance of this builder. Both builders then share one immutable
		// instance until either calls ensureMutable.
		copy.instance = buildPartial();
		return copy;
	}

}
