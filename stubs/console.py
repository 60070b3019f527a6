#!/usr/bin/env python3
# Stand-in for the console server (not the real one): python3 stubs/console.py PORT TOKEN [SEED.json]
# Serves on 127.0.0.1 what Api.kt asks, state in memory; every figure comes from what was said.
import json, sys, time, uuid
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

TOKEN, KEY, PRICE = sys.argv[2], uuid.uuid4().hex, 0.00002
msgs = json.load(open(sys.argv[3], encoding="utf-8")) if len(sys.argv) > 3 else []
said = []  # (time ms, line, said before?, her answer)


def add(text, is_self, via):
    msgs.append({"seq": max([m["seq"] for m in msgs], default=0) + 1, "text": text, "isSelf": is_self,
                 "time": int(time.time() * 1000), "hasMedia": False, "via": via})


def status():
    n, chars = len(said), sum(len(s[1]) for s in said)
    v = min(chars, 100)
    return {"name": "她", "headline": {"text": "开心" if n else "安静", "sub": f"聊了 {n} 句", "tone": "good" if n else "normal"},
            "metrics": [{"id": "attach", "name": "亲密度", "value": v, "min": 0, "max": 100, "label": f"{v}/100",
                         "tier": "熟悉" if v >= 20 else "初识", "gap": f"还差 {100 - v}", "note": f"共 {chars} 字"}],
            "badges": [{"id": "talked", "name": "聊过天", "on": n > 0, "text": f"{n} 句"}],
            "recent": [{"t": t, "name": line, "attach": len(line), "mood": -1 if again else 1} for t, line, again, _ in said]}


def figures(lines):
    tokens = sum(len(s[1]) + len(s[3]) for s in lines)
    return {"cost": tokens * PRICE, "tokens": tokens, "turns": len(lines)}


def usage():
    total, n, midnight = figures(said), len(said) or 1, time.mktime(time.localtime()[:3] + (0, 0, 0, 0, 0, -1)) * 1000
    total.update(cacheHitRate=sum(s[2] for s in said) / n, avgCostPerTurn=total["cost"] / n)
    return {"ok": True, "symbol": "¥", "totals": total, "today": figures([s for s in said if s[0] >= midnight])}


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        url = urlparse(self.path)
        if self.headers.get("x-console-token") != TOKEN:
            return 401, {"ok": False}
        if url.path == "/api/app/ping":
            return 200, {"ok": True, "key": KEY}
        if url.path == "/api/app/say":
            line = json.loads(self.rfile.read(int(self.headers["Content-Length"])))["text"]
            said.append((int(time.time() * 1000), line, any(s[1] == line for s in said), f"{line[::-1]}？你说了 {len(line)} 个字"))
            add(line, False, "app")
            add(said[-1][3], True, "console")
            return 200, {"ok": True}
        if url.path == "/api/socialV2/recent":
            q = parse_qs(url.query)
            if q.get("key") != [KEY]:
                return 403, {"ok": False}
            return 200, {"messages": msgs[-int(q.get("limit", ["60"])[0]):]}
        if url.path == "/api/app/status":
            return 200, {"data": status()}
        if url.path == "/api/app/usage":
            return 200, usage()
        return 404, {"ok": False}

    def do_GET(self):
        code, body = self.answer()
        self.send_response(code)
        self.end_headers()
        self.wfile.write(json.dumps(body, ensure_ascii=False).encode())

    do_POST = do_GET

    def log_message(self, *args):
        pass


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
