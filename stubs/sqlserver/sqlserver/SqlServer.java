// Stand-in for the company's Microsoft SQL Server (the Fleet database). It listens on the address of the
// app's settings (src/main/resources/generics.properties), speaks the part of TDS 7.1 that jTDS 1.3.1 uses
// with its default properties, and hands every statement to an embedded H2 database after rewriting the
// T-SQL that H2 can't take. It loads src/main/sql/schema.sql, then the data files it is given.
// Run by itself: SqlServer [data.sql ...]
package sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves each accepted socket on its own daemon thread with its own H2 connection. serve joins
 * packets into one message until a header has the end-of-message bit. Batches and RPCs then go
 * through statements to become H2 statements, and their results go through Reply to become TDS
 * tokens. The keeper connection holds the shared in-memory database open between sessions, and
 * stop closes the sockets before it shuts that database down.
 */
public class SqlServer {
    public static final String URL = "jdbc:h2:mem:Fleet;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;"
            + "INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";
    // Latin1_General_CI_AS
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final Pattern GETTOP = Pattern.compile("\\(\\s*select\\s+idclient\\s+from\\s+fn_gettop\\(([^()]*)\\)\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXEC = Pattern.compile("(?is)exec\\s+([\\w.\\[\\]]+)\\s*(.*)");
    private static final Pattern PARAM = Pattern.compile("@P(\\d+)");
    private static final Pattern KEYWORD = Pattern.compile("(?i)(select|insert|update|delete)\\b");

    private final ServerSocket server;
    private final Connection keeper;
    private final List<Socket> clients = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        SqlServer server = start(args);
        System.out.println("SQL Server stand-in listening on " + server.server.getLocalSocketAddress());
        Thread.currentThread().join();
    }

    // A new Fleet database with the schema and the given data files, served on the settings' address
    public static SqlServer start(String... dataFiles) throws Exception {
        return new SqlServer(dataFiles);
    }

    private SqlServer(String... dataFiles) throws Exception {
        keeper = DriverManager.getConnection(URL);
        try (Statement stmt = keeper.createStatement()) {
            stmt.execute("RUNSCRIPT FROM 'src/main/sql/schema.sql'");
            for (Method m : Procedures.class.getDeclaredMethods()) {
                if (Modifier.isPublic(m.getModifiers())) {
                    stmt.execute("CREATE ALIAS " + m.getName() + " FOR '" + Procedures.class.getName() + "." + m.getName() + "'");
                }
            }
            for (String file : dataFiles) {
                stmt.execute("RUNSCRIPT FROM '" + file + "'");
            }
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/resources/generics.properties")) {
            settings.load(in);
        }
        String[] address = settings.getProperty("ip").split(":");
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address[0]), address.length > 1 ? Integer.parseInt(address[1]) : 1433));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    synchronized (clients) {
                        clients.add(client);
                    }
                    Thread session = new Thread(() -> serve(client));
                    session.setDaemon(true);
                    session.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    // Stops listening, drops the connections and the database
    public void stop() throws Exception {
        server.close();
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
        }
        try (Statement stmt = keeper.createStatement()) {
            stmt.execute("SHUTDOWN");
        }
    }

    private void serve(Socket client) {
        try (Socket s = client; Connection db = DriverManager.getConnection(URL)) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                byte[] header = new byte[8];
                do {
                    in.readFully(header);
                    byte[] payload = new byte[(((header[2] & 0xff) << 8) | (header[3] & 0xff)) - 8];
                    in.readFully(payload);
                    message.write(payload);
                } while ((header[1] & 1) == 0);
                ByteBuffer request = ByteBuffer.wrap(message.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                Reply reply = new Reply();
                switch (header[0]) {
                    case 0x10: // LOGIN7: any user is let in, to database Fleet
                        reply.b(0xE3).s(13).b(1).bVarchar("Fleet").b(0);
                        reply.b(0xE3).s(8).b(7).b(5).bytes(COLLATION).b(0);
                        String name = "Microsoft SQL Server";
                        reply.b(0xAD).s(10 + 2 * name.length()).b(1).b(0x71).b(0).b(0).b(1).bVarchar(name).b(8).b(0).b(0).b(0);
                        reply.done(0, 0, 0);
                        break;
                    case 0x01: // language batch
                        batch(db, ucs2(request, request.remaining() / 2), new ArrayList<>(), reply);
                        break;
                    case 0x03: // RPC
                        rpc(db, request, reply);
                        break;
                    default: // attention
                        reply.done(0x20, 0, 0);
                }
                reply.send(out);
            }
        } catch (IOException | SQLException gone) {
            // the client closed its connection
        }
    }

    // Only sp_executesql runs; jTDS falls back to it when sp_prepare is refused
    private void rpc(Connection db, ByteBuffer request, Reply reply) throws IOException {
        int nameLength = request.getShort() & 0xffff;
        int id = nameLength == 0xffff ? request.getShort() & 0xffff : -1;
        if (id == -1) {
            ucs2(request, nameLength);
        }
        request.getShort(); // options
        List<Object> values = new ArrayList<>();
        while (request.hasRemaining()) {
            ucs2(request, request.get() & 0xff); // name
            request.get(); // status
            values.add(value(request));
        }
        if (id == 10) {
            batch(db, (String) values.get(0), values.subList(2, values.size()), reply);
        } else {
            reply.error("Only sp_executesql is supported");
        }
    }

    // The value of an RPC parameter as jTDS sends them: INTN or NVARCHAR
    private static Object value(ByteBuffer in) throws IOException {
        int type = in.get() & 0xff;
        if (type == 0x26) {
            in.get();
            int length = in.get();
            return length == 0 ? null : length == 4 ? (Object) in.getInt() : (Object) in.getLong();
        } else if (type == 0xE7) {
            in.getShort();
            in.position(in.position() + 5); // collation
            int length = in.getShort() & 0xffff;
            return length == 0xffff ? null : ucs2(in, length / 2);
        }
        throw new IOException("Unsupported parameter type " + type);
    }

    private static String ucs2(ByteBuffer in, int chars) {
        char[] c = new char[chars];
        for (int i = 0; i < chars; i++) {
            c[i] = in.getChar();
        }
        return new String(c);
    }

    // Runs each statement of the batch on H2; values are the @P0, @P1 ... parameters
    private void batch(Connection db, String sql, List<Object> values, Reply reply) {
        if (sql.contains("@@MAX_PRECISION")) { // jTDS's first query, with its SET lines
            reply.columns("MAX_PRECISION").row("38").done(0x10, 0xC1, 1);
            return;
        }
        List<String> statements = statements(sql);
        for (int n = 0; n < statements.size(); n++) {
            int more = n < statements.size() - 1 ? 0x01 : 0;
            List<Object> bound = new ArrayList<>();
            Matcher param = PARAM.matcher(statements.get(n));
            while (param.find()) {
                bound.add(values.get(Integer.parseInt(param.group(1))));
            }
            try (PreparedStatement stmt = db.prepareStatement(PARAM.matcher(statements.get(n)).replaceAll("?"))) {
                for (int i = 0; i < bound.size(); i++) {
                    stmt.setObject(i + 1, bound.get(i));
                }
                if (stmt.execute()) {
                    ResultSet rs = stmt.getResultSet();
                    ResultSetMetaData meta = rs.getMetaData();
                    String[] labels = new String[meta.getColumnCount()];
                    for (int i = 0; i < labels.length; i++) {
                        labels[i] = meta.getColumnLabel(i + 1);
                    }
                    reply.columns(labels);
                    int rows = 0;
                    while (rs.next()) {
                        String[] row = new String[labels.length];
                        for (int i = 0; i < row.length; i++) {
                            Object o = rs.getObject(i + 1);
                            // Booleans reach the client as the text 1 or 0, because every column
                            // goes out as NVARCHAR, where SQL Server would send a typed bit value.
                            row[i] = o instanceof Boolean ? ((Boolean) o ? "1" : "0") : rs.getString(i + 1);
                        }
                        reply.row(row);
                        rows++;
                    }
                    reply.done(0x10 | more, 0xC1, rows);
                } else {
                    reply.done(0x10 | more, 0xC3, stmt.getUpdateCount());
                }
            } catch (SQLException e) {
                // The first failing statement ends the whole batch here, so later statements never
                // run, whereas SQL Server goes on after most statement-level errors, such as a
                // constraint violation.
                reply.error(e.getMessage());
                return;
            }
        }
    }

    // Splits a T-SQL batch into H2 statements: fn_gettop(...) as a scalar, exec as CALL, SET lines dropped
    static List<String> statements(String sql) {
        sql = GETTOP.matcher(sql).replaceAll("fn_gettop($1)");
        List<String> statements = new ArrayList<>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i <= sql.length(); i++) {
            char c = i < sql.length() ? sql.charAt(i) : ';';
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == ')')) {
                depth += c == '(' ? 1 : -1;
            } else if (!quoted && depth == 0 && (c == ';' || i > start && !Character.isLetterOrDigit(sql.charAt(i - 1))
                    && sql.charAt(i - 1) != '_' && KEYWORD.matcher(sql).region(i, sql.length()).lookingAt())) {
                String statement = sql.substring(start, i).trim();
                if (!statement.isEmpty()) {
                    statements.add(statement);
                }
                start = c == ';' ? i + 1 : i;
            }
        }
        List<String> h2 = new ArrayList<>();
        for (String statement : statements) {
            Matcher exec = EXEC.matcher(statement);
            if (exec.matches()) {
                h2.add("CALL " + exec.group(1) + "(" + exec.group(2) + ")");
            } else if (!statement.regionMatches(true, 0, "SET ", 0, 4)) {
                h2.add(statement);
            }
        }
        return h2;
    }

    // The tokens of one reply, sent as TDS 7.1 packets
    private static class Reply {
        private final ByteArrayOutputStream tokens = new ByteArrayOutputStream();

        Reply b(int v) {
            tokens.write(v);
            return this;
        }

        Reply s(int v) {
            return b(v).b(v >> 8);
        }

        Reply i(int v) {
            return s(v).s(v >> 16);
        }

        Reply bytes(byte[] v) {
            tokens.write(v, 0, v.length);
            return this;
        }

        Reply chars(String v) {
            return bytes(v.getBytes(StandardCharsets.UTF_16LE));
        }

        Reply bVarchar(String v) {
            return b(v.length()).chars(v);
        }

        Reply columns(String... labels) { // every column as NVARCHAR(4000)
            b(0x81).s(labels.length);
            for (String label : labels) {
                s(0).s(1).b(0xE7).s(8000).bytes(COLLATION).bVarchar(label);
            }
            return this;
        }

        Reply row(String... values) {
            b(0xD1);
            for (String v : values) {
                if (v == null) {
                    s(0xffff);
                } else {
                    s(2 * v.length()).chars(v);
                }
            }
            return this;
        }

        Reply done(int status, int command, int count) {
            return b(0xFD).s(status).s(command).i(count);
        }

        void error(String message) {
            String server = "stand-in";
            b(0xAA).s(4 + 1 + 1 + 2 + 2 * message.length() + 1 + 2 * server.length() + 1 + 2);
            // Every error goes out as number 50000 with state 1 and severity 16, unlike SQL
            // Server, which sends each error's own number, state and severity.
            i(50000).b(1).b(16).s(message.length()).chars(message).bVarchar(server).b(0).s(1);
            done(0x02, 0, 0);
        }

        void send(OutputStream out) throws IOException {
            byte[] data = tokens.toByteArray();
            int id = 1;
            for (int at = 0; at < data.length || at == 0; at += 4088) {
                int length = Math.min(4088, data.length - at);
                boolean last = at + length >= data.length;
                out.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((length + 8) >> 8), (byte) (length + 8), 0, 0, (byte) id++, 0});
                out.write(data, at, length);
            }
            out.flush();
        }
    }
}
