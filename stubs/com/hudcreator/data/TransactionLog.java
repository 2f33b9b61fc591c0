// Stand-in for com.hudcreator.data.TransactionLog, the part the mod calls (see README: stubs/).
package com.hudcreator.data;

public class TransactionLog {
}
