package ca.on.gov.edu.common.managedbean;

import java.io.Serializable;

/**
 * Serializable key type. Any enum can implement it directly, since Enum already supplies name().
 */
public interface ConversationKey extends Serializable {
	
	String name();
}
