/*
 * Stand-in for the bank's front-end server, which the connector cannot reach here. A small HTTP
 * server that takes the <ap> request posted in GBK and answers each transaction code with a reply
 * computed from the balance rows of a data file (stubs/bank-data.txt by default):
 *     java stub.BankServer PORT [DATA_FILE]
 * A row's date is today less its day offset, so the shipped rows stay inside the history window.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class BankServer {

    private static final Charset GBK = Charset.forName("GBK");

    record Row(String acno, String cur, LocalDate date, String bal, String avail, String frozen, String parent) {
    }

    /** A reply: the head's code and message, and the records with their column names. */
    record Reply(String code, String info, List<String> columns, List<List<String>> records, String endFlag) {

        static Reply error(String code, String info) {
            return new Reply(code, info, null, null, null);
        }
    }

    private final List<Row> rows = new ArrayList<>();

    public BankServer(Path dataFile) throws Exception {
        for (String line : Files.readAllLines(dataFile)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            rows.add(new Row(f[0], f[1], LocalDate.now().minusDays(Long.parseLong(f[2])), f[3], f[4], f[5], f[6]));
        }
    }

    public static void main(String[] args) throws Exception {
        BankServer bank = new BankServer(Path.of(args.length > 1 ? args[1] : "stubs/bank-data.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] reply;
            try {
                reply = bank.answer(new String(exchange.getRequestBody().readAllBytes(), GBK)).getBytes(GBK);
            } catch (Exception e) {
                reply = toXml(Reply.error("E999", "bad request: " + e.getMessage())).getBytes(GBK);
            }
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("Bank front-end stand-in listening on port " + args[0]);
    }

    public String answer(String request) throws Exception {
        Element root = new SAXBuilder().build(new StringReader(request)).getRootElement();
        Element body = root.getChild("body");
        return toXml(switch (root.getChild("head").getChildText("tr_code")) {
            case "310101" -> today(root.getChildren("body"));
            case "310106" -> history(body.getChildText("accNo"), date(body.getChildText("beginDate")),
                    date(body.getChildText("endDate")));
            case "310901" -> osa(body.getChildText("acno"), body.getChildText("cur_code"));
            case "310103" -> pool(body.getChildText("acno"), null);
            case "310107" -> pool(body.getChildText("acno"), body.getChildText("currentType"));
            case "585046" -> secondary(body.getChildText("man-acno"), body.getChildText("mbr-acno"));
            case "410101" -> fixed(body.getChildText("acno"));
            case "210315" -> margin(body.getChildText("mrg_acc_no"));
            default -> Reply.error("E001", "unknown transaction code");
        });
    }

    /** The rows of the account's newest day. */
    private List<Row> newest(String acno) {
        LocalDate day = rows.stream().filter(r -> r.acno.equals(acno)).map(Row::date).max(LocalDate::compareTo)
                .orElse(null);
        return rows.stream().filter(r -> r.acno.equals(acno) && r.date.equals(day)).collect(Collectors.toList());
    }

    private Reply today(List<Element> bodies) {
        List<List<String>> records = new ArrayList<>();
        for (Element body : bodies) {
            String acno = body.getChildText("acno");
            List<Row> found = newest(acno);
            if (found.isEmpty()) {
                records.add(List.of(String.valueOf(records.size() + 1), acno, "", "", "", "", "", "",
                        "account " + acno + " not found", "1"));
            }
            for (Row r : found) {
                records.add(List.of(String.valueOf(records.size() + 1), r.acno, r.cur, r.bal, r.avail, r.frozen,
                        day(r.date), r.parent, "success", "0"));
            }
        }
        return ok(List.of("serial_no", "acno", "cur_code", "bal", "avail_bal", "frozen", "bal_date", "parent",
                "rsp_msg", "rsp_code"), records);
    }

    private Reply history(String acno, LocalDate begin, LocalDate end) {
        if (newest(acno).isEmpty()) {
            return Reply.error("E002", "account " + acno + " not found");
        }
        return ok(List.of("serial_no", "acno", "frozen", "parent", "cur_code", "bal_date", "bal", "avail_bal"),
                rows.stream().filter(r -> r.acno.equals(acno) && !r.date.isBefore(begin) && !r.date.isAfter(end))
                        .map(r -> List.of("0", r.acno, r.frozen, r.parent, r.cur, day(r.date), r.bal, r.avail))
                        .collect(Collectors.toList()));
    }

    private Reply osa(String acno, String cur) {
        List<List<String>> records = newest(acno).stream().filter(r -> r.cur.equals(cur))
                .map(r -> List.of("1", r.acno, r.cur, r.bal, r.avail, "success", "0")).collect(Collectors.toList());
        if (records.isEmpty()) {
            records.add(List.of("1", acno, cur, "", "", "no " + cur + " balance for account " + acno, "1"));
        }
        return ok(List.of("serial_no", "acno", "cur_code", "bal", "avail_bal", "rsp_msg", "rsp_code"), records);
    }

    private static final List<String> POOL_COLUMNS = List.of("acno", "cur_code", "parent", "bal_date",
            "avail_bal", "bal", "last_avail_bal", "frozen", "serial_no", "usable_bal", "err_msg", "flag");

    /** The pool account's newest rows and those of the accounts whose parent it is. */
    private Reply pool(String acno, String cur) {
        List<String> accounts = new ArrayList<>(List.of(acno));
        rows.stream().filter(r -> r.parent.equals(acno) && !accounts.contains(r.acno)).forEach(r -> accounts.add(r.acno));
        List<List<String>> records = accounts.stream().flatMap(a -> newest(a).stream())
                .filter(r -> cur == null || r.cur.equals(cur)).map(this::poolRecord).collect(Collectors.toList());
        if (records.isEmpty()) {
            records.add(poolError(acno, "no pool balance for account " + acno));
        }
        return ok(POOL_COLUMNS, records);
    }

    private Reply secondary(String parent, String member) {
        List<Row> found = newest(member);
        if (found.isEmpty() || !found.get(0).parent.equals(parent)) {
            return ok(POOL_COLUMNS, List.of(poolError(member, "account " + member + " is no member of " + parent)));
        }
        return ok(POOL_COLUMNS, found.stream().map(this::poolRecord).collect(Collectors.toList()));
    }

    private List<String> poolRecord(Row r) {
        String lastDay = rows.stream().filter(p -> p.acno.equals(r.acno) && p.cur.equals(r.cur)
                && p.date.isBefore(r.date)).max((a, b) -> a.date.compareTo(b.date)).map(Row::avail).orElse(r.avail);
        return List.of(r.acno, r.cur, r.parent, day(r.date), r.avail, r.bal, lastDay, r.frozen, "1", r.avail, "", "0");
    }

    private static List<String> poolError(String acno, String message) {
        return List.of(acno, "", "", "", "", "", "", "", "", "", message, "1");
    }

    private Reply fixed(String acno) {
        List<Row> found = newest(acno);
        if (found.isEmpty()) {
            return Reply.error("E002", "account " + acno + " not found");
        }
        List<List<String>> records = new ArrayList<>();
        for (Row r : found) {
            records.add(List.of(r.acno, r.cur, String.valueOf(records.size() + 1), day(r.date), r.parent, r.bal,
                    r.avail, r.frozen));
        }
        return ok(List.of("acno", "cur_code", "deposit_no", "bal_date", "parent", "bal", "avail_bal", "frozen"),
                records);
    }

    private Reply margin(String acno) {
        List<Row> found = newest(acno);
        if (found.isEmpty()) {
            return Reply.error("E002", "margin account " + acno + " not found");
        }
        return new Reply("0000", "success", List.of("acno", "serial_no", "bal_date", "cur_code", "bal", "avail_bal"),
                found.stream().map(r -> List.of(r.acno, "1", day(r.date), r.cur, r.bal, r.avail))
                        .collect(Collectors.toList()), "Y");
    }

    private static Reply ok(List<String> columns, List<List<String>> records) {
        return new Reply("0000", "success", columns, records, null);
    }

    private static String toXml(Reply reply) {
        StringBuilder xml = new StringBuilder("<ap><head><ans_code>").append(reply.code).append("</ans_code><ans_info>")
                .append(reply.info.replace("&", "&amp;").replace("<", "&lt;")).append("</ans_info></head><body>");
        if (reply.columns != null) {
            Function<List<String>, String> fields = f -> f.stream().map(s -> s + "|").collect(Collectors.joining());
            xml.append("<field_num>").append(reply.columns.size()).append("</field_num><record_num>")
                    .append(reply.records.size()).append("</record_num><serial_record>").append(fields.apply(reply.columns));
            reply.records.forEach(r -> xml.append(fields.apply(r)));
            xml.append("</serial_record>");
            if (reply.endFlag != null) {
                xml.append("<end_flag>").append(reply.endFlag).append("</end_flag>");
            }
        }
        return xml.append("</body></ap>").toString();
    }

    private static String day(LocalDate date) {
        return date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static LocalDate date(String text) {
        return LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE);
    }
}
