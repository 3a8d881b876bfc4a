// Stand-in for the Easemob chat SDK's MessageBody (the SDK needs its chat server and native
// libraries, which a desktop JVM lacks): the content of a message.
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
}
