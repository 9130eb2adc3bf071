/*
 * An empty acknowledgement type with no fields or methods.
 */
package melnovel;

public class Ack {
}
