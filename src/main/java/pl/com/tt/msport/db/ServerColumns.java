/*
 * Declares the server_id column name shared by classes implementing it.
 */
package pl.com.tt.msport.db;

public interface ServerColumns {
	String SERVER_ID = "server_id";
}
