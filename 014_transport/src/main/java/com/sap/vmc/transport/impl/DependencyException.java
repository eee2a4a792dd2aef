package com.sap.vmc.transport.impl;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This exception indicates that a dependency error occurred during
 * deployment.
 */
public class DependencyException extends DeploymentException {

	/**
	 * Required by <code>Serializable</code>.
	 */
	private static final long serialVersionUID = 4818461240698391491L;

	/**
	 * Reason indicating that a {@link Deployable} was required but not
	 * successfully deployed.
	 */
	public final static int REASON_REQUIRED_NOT_DEPLOYED = 0x1F5;

	/**
	 * Template for translatable message that is shown as message for an
	 * exception for which REASON_REQUIRED_NOT_DEPLOYED is used.
	 */
	private static final String TEXT_REQUIRED_NOT_DEPLOYED = "Module &1 requires module &2." //$NON-NLS-1$
			+ " Module &2 could not be deployed though."; //$NON-NLS-1$

	/**
	 * The deployable that is required by the one visible by
	 * {@link #getDependencyOwner()}.
	 */
	private Deployable required = null;

	/**
	 * The deployable that requires the deployable returned by
	 * {@link #getRequiredExtension()}.
	 */
	private Deployable owner = null;

	// Register the message template for the reason code of this class
	static {
		// Registered when this class is loaded; the reason code 0x1F5 must not clash with other
		// subclasses' codes in the shared map.
		messageMap.put(new Integer(REASON_REQUIRED_NOT_DEPLOYED),
				new DeploymentException.ABAPMessageTemplate("VMC_DEPLOYMENT", 16,
						TEXT_REQUIRED_NOT_DEPLOYED));
	}

	/**
	 * Constructs a dependency exception.
	 */
	public DependencyException(Deployable required, Deployable owner,
			int reason, Throwable cause) {
		super(reason, cause);
		this.required = required;
		this.owner = owner;
	}

	/**
	 * Constructs a dependency exception with a specific message.
	 */
	public DependencyException(Deployable required, Deployable owner,
			int reason, String message, Throwable cause) {
		super(reason, message, cause);
		this.required = required;
		this.owner = owner;
	}

	/**
	 * Returns the deployable that is required by the one visible by
	 * {@link #getDependencyOwner()}. This may be <code>null</code> in cases
	 * where it is not known which deployable was required or where the
	 * exception did not relate to a specific deployable that is required.
	 * 
	 * @return The deployable that was required by another and caused the
	 *         dependency exception.
	 */
	public Deployable getRequiredExtension() {
		return required;
	}

	/**
	 * Returns the deployable that requires the deployable returned by
	 * {@link #getRequiredExtension()} and caused the dependency exception.
	 * <p>
	 * It may in doubt be <code>null</code> if getting hold on this was not
	 * possible at that time.
	 * </p>
	 * 
	 * @return The deployable that required another and caused the
	 *         dependency exception.
	 */
	public Deployable getDependencyOwner() {
		return owner;
	}

	/**
	 * Parameters are &1 for the owner and &2 for the required module. A null deployable yields a
	 * null name.
	 */
	@Override
	public String[] getMessageParameters() {
		String[] result = super.getMessageParameters();

		if (result != null) {
			return result;
		} else {
			String ownerName = null;
			String requiredName = null;

			if (owner != null) {
				ownerName = owner.getName();
			}
			if (required != null) {
				requiredName = required.getName();
			}

			// The owner comes first to match "Module &1 requires module &2".
			return new String[] { ownerName, requiredName };
		}
	}

	/**
	 * Serialization is refused outright, even though the superclass is Serializable.
	 */
	private void writeObject(ObjectOutputStream out)
			throws NotSerializableException {
		throw new NotSerializableException(getClass().getName());
	}

	/**
	 * Deserialization is refused as well, so instances cannot be read back from a stream.
	 */
	private void readObject(ObjectInputStream in)
			throws NotSerializableException {
		throw new NotSerializableException(getClass().getName());
	}
}
