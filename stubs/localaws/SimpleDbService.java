package localaws;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Amazon SimpleDB (API 2009-04-15) behind {@link LocalAwsServer}: PutAttributes,
 * GetAttributes, DeleteAttributes and Select, with XML answers and errors as the AWS SDK reads
 * them. Every domain exists; each is kept in one file under the data directory.
 */
final class SimpleDbService {
    private static final String NS = "http://sdb.amazonaws.com/doc/2009-04-15/";

    /** Domain name to items; item name to attributes; attribute name to its values. */
    private final Map<String, LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>> domains = new HashMap<>();
    private final File dir;

    SimpleDbService(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** A client error in SimpleDB's terms: its code, message and HTTP status. */
    static final class SdbException extends Exception {
        final String code;
        final int status;

        SdbException(String code, String message) {
            this(code, message, 400);
        }

        SdbException(String code, String message, int status) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    void handle(HttpExchange exchange, String body) throws IOException {
        Map<String, String> params = parseForm(body);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            params.putAll(parseForm(rawQuery));
        }
        String action = params.get("Action");
        try {
            String result;
            synchronized (this) {
                if ("PutAttributes".equals(action)) {
                    result = putAttributes(params);
                } else if ("GetAttributes".equals(action)) {
                    result = getAttributes(params);
                } else if ("DeleteAttributes".equals(action)) {
                    result = deleteAttributes(params);
                } else if ("Select".equals(action)) {
                    result = new SdbSelect(required(params, "SelectExpression"), params.get("NextToken")).run(this);
                } else {
                    throw new SdbException("InvalidAction", "The action " + action + " is not valid for this web service.");
                }
            }
            LocalAwsServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?>\n<" + action + "Response xmlns=\"" + NS + "\">"
                    + result + "<ResponseMetadata><RequestId>" + LocalAwsServer.requestId()
                    + "</RequestId><BoxUsage>0.0000219907</BoxUsage></ResponseMetadata></" + action + "Response>");
        } catch (SdbException e) {
            LocalAwsServer.send(exchange, e.status, "text/xml", "<?xml version=\"1.0\"?>\n<Response><Errors><Error><Code>" + e.code
                    + "</Code><Message>" + LocalAwsServer.escape(e.getMessage()) + "</Message><BoxUsage>0.0000219907</BoxUsage>"
                    + "</Error></Errors><RequestID>" + LocalAwsServer.requestId() + "</RequestID></Response>");
        }
    }

    private String putAttributes(Map<String, String> params) throws SdbException, IOException {
        String domainName = required(params, "DomainName");
        String itemName = required(params, "ItemName");
        if (!params.containsKey("Attribute.1.Name")) {
            throw new SdbException("MissingParameter", "The request must contain the parameter Attribute.Name");
        }
        for (int i = 1; params.containsKey("Attribute." + i + ".Name"); i++) {
            if (required(params, "Attribute." + i + ".Value").getBytes(StandardCharsets.UTF_8).length > 1024) {
                throw new SdbException("InvalidParameterValue", "Value exceeds maximum length of 1024.");
            }
        }
        LinkedHashMap<String, ArrayList<String>> item = domain(domainName).computeIfAbsent(itemName, k -> new LinkedHashMap<>());
        // Replace clears the old values of a name once, before this request's values are added.
        for (int i = 1; params.containsKey("Attribute." + i + ".Name"); i++) {
            if ("true".equalsIgnoreCase(params.get("Attribute." + i + ".Replace"))) {
                item.remove(params.get("Attribute." + i + ".Name"));
            }
        }
        for (int i = 1; params.containsKey("Attribute." + i + ".Name"); i++) {
            String value = required(params, "Attribute." + i + ".Value");
            List<String> values = item.computeIfAbsent(params.get("Attribute." + i + ".Name"), k -> new ArrayList<>());
            if (!values.contains(value)) {
                values.add(value);
            }
        }
        save(domainName);
        return "";
    }

    private String getAttributes(Map<String, String> params) throws SdbException {
        String domainName = required(params, "DomainName");
        Map<String, ArrayList<String>> item = domain(domainName).get(required(params, "ItemName"));
        List<String> names = new ArrayList<>();
        for (int i = 1; params.containsKey("AttributeName." + i); i++) {
            names.add(params.get("AttributeName." + i));
        }
        StringBuilder xml = new StringBuilder("<GetAttributesResult>");
        if (item != null) {
            appendAttributes(xml, item, names.isEmpty() ? null : names);
        }
        return xml.append("</GetAttributesResult>").toString();
    }

    private String deleteAttributes(Map<String, String> params) throws SdbException, IOException {
        String domainName = required(params, "DomainName");
        String itemName = required(params, "ItemName");
        LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> domain = domain(domainName);
        Map<String, ArrayList<String>> item = domain.get(itemName);
        if (item != null) {
            if (!params.containsKey("Attribute.1.Name")) {
                domain.remove(itemName);
            }
            for (int i = 1; params.containsKey("Attribute." + i + ".Name"); i++) {
                String name = params.get("Attribute." + i + ".Name");
                String value = params.get("Attribute." + i + ".Value");
                List<String> values = item.get(name);
                if (values != null && value != null) {
                    values.remove(value);
                }
                if (values != null && (value == null || values.isEmpty())) {
                    item.remove(name);
                }
            }
            if (item.isEmpty()) {
                domain.remove(itemName);
            }
            save(domainName);
        }
        return "";
    }

    static void appendAttributes(StringBuilder xml, Map<String, ArrayList<String>> item, List<String> names) {
        for (Map.Entry<String, ArrayList<String>> attribute : item.entrySet()) {
            if (names == null || names.contains(attribute.getKey())) {
                for (String value : attribute.getValue()) {
                    xml.append("<Attribute><Name>").append(LocalAwsServer.escape(attribute.getKey())).append("</Name><Value>")
                            .append(LocalAwsServer.escape(value)).append("</Value></Attribute>");
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> domain(String name) {
        LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> domain = domains.get(name);
        if (domain == null) {
            domain = new LinkedHashMap<>();
            File file = file(name);
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    domain = (LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
            domains.put(name, domain);
        }
        return domain;
    }

    private void save(String domainName) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(domainName)))) {
            out.writeObject(domains.get(domainName));
        }
    }

    private File file(String domainName) {
        return new File(dir, Base64.getUrlEncoder().encodeToString(domainName.getBytes(StandardCharsets.UTF_8)) + ".domain");
    }

    private static String required(Map<String, String> params, String name) throws SdbException {
        String value = params.get(name);
        if (value == null) {
            throw new SdbException("MissingParameter", "The request must contain the parameter " + name);
        }
        return value;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * One Select: "select output from domain [where expression] [order by name [asc|desc]]
     * [limit n]". Values compare as text; a predicate on a multi-valued attribute holds when one of
     * its values matches (every(name): when all of them do).
     */
    static final class SdbSelect {
        private final String expression;
        private final String nextToken;
        private final List<String> tokens = new ArrayList<>();
        private int pos;

        SdbSelect(String expression, String nextToken) {
            this.expression = expression;
            this.nextToken = nextToken;
        }

        /** A where-clause node: true or false for one item. */
        private interface Condition {
            boolean test(String itemName, Map<String, ArrayList<String>> item);
        }

        String run(SimpleDbService service) throws SdbException {
            tokenize();
            expect("select");
            List<String> output = new ArrayList<>();
            do {
                output.add(next());
                if (peekIs("(")) {
                    // itemName() and count(*)
                    expect("(");
                    String inner = next();
                    if (!")".equals(inner)) {
                        output.set(output.size() - 1, output.get(output.size() - 1) + "(" + inner + ")");
                        expect(")");
                    } else {
                        output.set(output.size() - 1, output.get(output.size() - 1) + "()");
                    }
                }
            } while (accept(","));
            expect("from");
            String domainName = name(next());
            Condition where = accept("where") ? or() : (n, i) -> true;
            String sortName = null;
            boolean descending = false;
            if (accept("order")) {
                expect("by");
                sortName = subjectName();
                descending = accept("desc");
                if (!descending) {
                    accept("asc");
                }
            }
            int limit = 100;
            if (accept("limit")) {
                String value = next();
                limit = value.matches("[0-9]{1,4}") ? Integer.parseInt(value) : 0;
                if (limit < 1 || limit > 2500) {
                    throw new SdbException("InvalidParameterValue", "Value (" + value + ") for parameter Limit is invalid.");
                }
            }
            if (pos < tokens.size()) {
                throw invalid("unexpected " + tokens.get(pos));
            }

            List<Map.Entry<String, LinkedHashMap<String, ArrayList<String>>>> matches = new ArrayList<>();
            for (Map.Entry<String, LinkedHashMap<String, ArrayList<String>>> entry : service.domain(domainName).entrySet()) {
                if (where.test(entry.getKey(), entry.getValue())) {
                    matches.add(entry);
                }
            }
            boolean countOnly = output.size() == 1 && "count(*)".equalsIgnoreCase(output.get(0));
            if (countOnly) {
                return "<SelectResult><Item><Name>Domain</Name><Attribute><Name>Count</Name><Value>" + matches.size()
                        + "</Value></Attribute></Item></SelectResult>";
            }
            // Items go by the sort value (unsorted: the item name), then the item name. A page
            // starts after the key of the last item of the one before, so items deleted or added in
            // between move no other item to another page.
            final String sortBy = sortName;
            Comparator<String[]> order = Comparator.<String[], String>comparing(k -> k[0], Comparator.nullsLast(Comparator.naturalOrder()))
                    .thenComparing(k -> k[1]);
            final Comparator<String[]> pageOrder = descending ? order.reversed() : order;
            matches.sort((a, b) -> pageOrder.compare(key(sortBy, a), key(sortBy, b)));
            int start = 0;
            if (nextToken != null) {
                String[] last;
                try {
                    last = new String(Base64.getDecoder().decode(nextToken), StandardCharsets.UTF_8).split("\u0000", -1);
                } catch (IllegalArgumentException e) {
                    last = new String[0];
                }
                if (last.length != 2) {
                    throw new SdbException("InvalidNextToken", "The specified next token is not valid.");
                }
                last[0] = last[0].isEmpty() ? null : last[0].substring(1);
                while (start < matches.size() && pageOrder.compare(key(sortBy, matches.get(start)), last) <= 0) {
                    start++;
                }
            }
            StringBuilder xml = new StringBuilder("<SelectResult>");
            int end = Math.min(matches.size(), start + limit);
            boolean star = output.size() == 1 && "*".equals(output.get(0));
            boolean namesOnly = output.size() == 1 && "itemName()".equalsIgnoreCase(output.get(0));
            for (int i = start; i < end; i++) {
                xml.append("<Item><Name>").append(LocalAwsServer.escape(matches.get(i).getKey())).append("</Name>");
                if (!namesOnly) {
                    List<String> names = new ArrayList<>();
                    for (String name : output) {
                        names.add(name(name));
                    }
                    appendAttributes(xml, matches.get(i).getValue(), star ? null : names);
                }
                xml.append("</Item>");
            }
            if (end < matches.size()) {
                String[] last = key(sortBy, matches.get(end - 1));
                String token = (last[0] == null ? "" : "=" + last[0]) + "\u0000" + last[1];
                xml.append("<NextToken>").append(Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)))
                        .append("</NextToken>");
            }
            return xml.append("</SelectResult>").toString();
        }

        private static String[] key(String sortBy, Map.Entry<String, LinkedHashMap<String, ArrayList<String>>> entry) {
            return new String[]{firstValue(sortBy, entry.getKey(), entry.getValue()), entry.getKey()};
        }

        private static String firstValue(String name, String itemName, Map<String, ArrayList<String>> item) {
            if (name == null) {
                return itemName;
            }
            List<String> values = item.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        private Condition or() throws SdbException {
            Condition left = and();
            while (accept("or")) {
                Condition a = left, b = and();
                left = (n, i) -> a.test(n, i) || b.test(n, i);
            }
            return left;
        }

        private Condition and() throws SdbException {
            Condition left = not();
            while (accept("and") || accept("intersection")) {
                Condition a = left, b = not();
                left = (n, i) -> a.test(n, i) && b.test(n, i);
            }
            return left;
        }

        private Condition not() throws SdbException {
            if (accept("not")) {
                Condition inner = not();
                return (n, i) -> !inner.test(n, i);
            }
            if (accept("(")) {
                Condition inner = or();
                expect(")");
                return inner;
            }
            return predicate();
        }

        /** name op value; the name null stands for itemName(). */
        private Condition predicate() throws SdbException {
            boolean every = false;
            String name;
            if (peekIs("every")) {
                next();
                expect("(");
                name = name(next());
                expect(")");
                every = true;
            } else {
                name = subjectName();
            }
            final Test test;
            String op = next().toLowerCase(Locale.ROOT);
            if (op.equals("is")) {
                boolean negate = accept("not");
                expect("null");
                final String attribute = name;
                return (n, i) -> negate == (attribute == null || (i.get(attribute) != null && !i.get(attribute).isEmpty()));
            } else if (op.equals("between")) {
                String low = literal();
                expect("and");
                String high = literal();
                test = v -> v.compareTo(low) >= 0 && v.compareTo(high) <= 0;
            } else if (op.equals("in")) {
                expect("(");
                List<String> set = new ArrayList<>();
                do {
                    set.add(literal());
                } while (accept(","));
                expect(")");
                test = set::contains;
            } else if (op.equals("like") || (op.equals("not") && accept("like"))) {
                boolean negate = op.equals("not");
                String pattern = literal();
                StringBuilder regex = new StringBuilder();
                for (char c : pattern.toCharArray()) {
                    regex.append(c == '%' ? ".*" : java.util.regex.Pattern.quote(String.valueOf(c)));
                }
                java.util.regex.Pattern compiled = java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.DOTALL);
                test = v -> negate != compiled.matcher(v).matches();
            } else {
                String value = literal();
                switch (op) {
                    case "=": test = v -> v.equals(value); break;
                    case "!=": test = v -> !v.equals(value); break;
                    case ">": test = v -> v.compareTo(value) > 0; break;
                    case ">=": test = v -> v.compareTo(value) >= 0; break;
                    case "<": test = v -> v.compareTo(value) < 0; break;
                    case "<=": test = v -> v.compareTo(value) <= 0; break;
                    default: throw invalid("unknown operator " + op);
                }
            }
            final String attribute = name;
            final boolean all = every;
            return (n, i) -> {
                List<String> values = attribute == null ? java.util.Collections.singletonList(n) : i.get(attribute);
                if (values == null || values.isEmpty()) {
                    return false;
                }
                for (String v : values) {
                    if (test.test(v) != all) {
                        return !all;
                    }
                }
                return all;
            };
        }

        private interface Test {
            boolean test(String value);
        }

        /** An attribute name, or null for itemName(). */
        private String subjectName() throws SdbException {
            String name = next();
            if ("itemname".equalsIgnoreCase(name) && accept("(")) {
                expect(")");
                return null;
            }
            return name(name);
        }

        private String literal() throws SdbException {
            String token = next();
            char quote = token.charAt(0);
            if (quote != '\'' && quote != '"') {
                throw invalid("a quoted value was expected, not " + token);
            }
            return token.substring(1, token.length() - 1).replace("" + quote + quote, "" + quote);
        }

        private static String name(String token) {
            return token.startsWith("`") ? token.substring(1, token.length() - 1).replace("``", "`") : token;
        }

        private void tokenize() throws SdbException {
            String s = expression;
            for (int i = 0; i < s.length(); ) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'' || c == '"' || c == '`') {
                    int j = i + 1;
                    while (true) {
                        if (j >= s.length()) {
                            throw invalid("unclosed quote");
                        }
                        if (s.charAt(j) == c) {
                            if (j + 1 < s.length() && s.charAt(j + 1) == c) {
                                j += 2;
                                continue;
                            }
                            break;
                        }
                        j++;
                    }
                    tokens.add(s.substring(i, j + 1));
                    i = j + 1;
                } else if ("(),*".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if ("=!<>".indexOf(c) >= 0) {
                    int j = i + 1;
                    if (j < s.length() && (s.charAt(j) == '=' || (c == '<' && s.charAt(j) == '>'))) {
                        j++;
                    }
                    tokens.add(s.substring(i, j).replace("<>", "!="));
                    i = j;
                } else {
                    int j = i;
                    while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || "_$".indexOf(s.charAt(j)) >= 0)) {
                        j++;
                    }
                    if (j == i) {
                        throw invalid("unexpected character " + c);
                    }
                    tokens.add(s.substring(i, j));
                    i = j;
                }
            }
        }

        private String next() throws SdbException {
            if (pos >= tokens.size()) {
                throw invalid("the expression ends too early");
            }
            return tokens.get(pos++);
        }

        private boolean peekIs(String word) {
            return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
        }

        private boolean accept(String word) {
            if (peekIs(word)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String word) throws SdbException {
            if (!accept(word)) {
                throw invalid("'" + word + "' was expected");
            }
        }

        private SdbException invalid(String detail) {
            return new SdbException("InvalidQueryExpression", "The specified query expression syntax is not valid: " + detail);
        }
    }
}
