#!/usr/bin/env python3
"""Stand-in for the Dorlebex ad server (an ad service, not rebuilt here).

Answers the requests that the SDK's own client code makes, from the plain files under data/:
  GET  /sdk/init?publisher_id=...   data/init.json (a publisher id that isn't a number is refused)
  GET  /sdk/style                   data/style.json
  GET  /sdk/waterfall?rewarded=0|1  the publisher's ad waterfall from data/waterfall.json (none for
                                    a publisher that isn't listed there)
  GET  /sdk/bid?ad_type=...         a bid whose rtb_response carries the publisher's ad of that type
                                    (banners too) from data/waterfall.json, or "No bid"
  GET  /sdk/content?widget_type=... the publisher's content for that widget from data/content.json
                                    (none for a publisher or widget that isn't listed there)
  GET  /assets/<name>               data/assets/<name> (placeholder images)
  GET  /pages/<name>                data/pages/<name> (the HTML ad and banner pages)
  GET  /beacon/...                  a URL beacon, answered with {}
  POST /sdk/events                  keeps the event bulk, answers the success reply
  GET  /received/events             the event bulks received so far, as a JSON array
  GET  /received/requests           the paths (with query) of the GET requests received so far
"{base}" in a reply becomes this server's own address. Usage: server.py [--port N] (0 picks a
free port); the first line printed is "listening on <port>".
"""
import argparse
import json
import os
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
received_events = []
received_requests = []
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):

    def reply(self, code, body, content_type="application/json"):
        if isinstance(body, str):
            body = body.replace("{base}", "http://%s:%d" % self.server.server_address[:2]).encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def data_file(self, name, binary=False):
        with open(os.path.join(DATA, name), "rb" if binary else "r") as f:
            return f.read()

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        if not url.path.startswith("/received/"):
            with lock:
                received_requests.append(self.path)
        if url.path == "/sdk/init":
            if not query.get("publisher_id", [""])[0].lstrip("-").isdigit():
                return self.reply(200, json.dumps({"success": False, "errorMessage": "Unknown publisher"}))
            return self.reply(200, self.data_file("init.json"))
        if url.path == "/sdk/style":
            return self.reply(200, self.data_file("style.json"))
        if url.path in ("/sdk/waterfall", "/sdk/bid"):
            waterfall = json.loads(self.data_file("waterfall.json"))
            offers = waterfall["publishers"].get(query.get("publisher_id", [""])[0], {})
            offer_key = {"interstitial": "0", "rewarded": "1", "banner": "banner"}.get(query.get("ad_type", [""])[0])
            items = offers.get(query.get("rewarded", [offer_key])[0], [])
            content = {"keys": waterfall["keys"], "items": items}
            if url.path == "/sdk/waterfall":
                return self.reply(200, json.dumps(dict(content, success=True)))
            if not items:
                return self.reply(200, json.dumps({"success": False, "errorMessage": "No bid"}))
            rtb_response = json.dumps(content).replace("{base}", "http://%s:%d" % self.server.server_address[:2])
            return self.reply(200, json.dumps({"success": True, "bid": {"id": str(uuid.uuid4()), "rtb_response": rtb_response}}))
        if url.path == "/sdk/content":
            content = json.loads(self.data_file("content.json"))
            offers = content["publishers"].get(query.get("publisher_id", [""])[0], {})
            items = offers.get(query.get("widget_type", [""])[0], [])
            return self.reply(200, json.dumps({"success": True, "keys": content["keys"], "items": items}))
        if url.path.startswith("/pages/"):
            name = os.path.basename(url.path)
            if os.path.isfile(os.path.join(DATA, "pages", name)):
                return self.reply(200, self.data_file(os.path.join("pages", name)), "text/html")
        if url.path.startswith("/beacon/"):
            return self.reply(200, "{}")
        if url.path.startswith("/assets/"):
            name = os.path.basename(url.path)
            if os.path.isfile(os.path.join(DATA, "assets", name)):
                return self.reply(200, self.data_file(os.path.join("assets", name), True), "image/png")
        if url.path == "/received/events":
            with lock:
                return self.reply(200, json.dumps(received_events))
        if url.path == "/received/requests":
            with lock:
                return self.reply(200, json.dumps(received_requests))
        self.reply(404, json.dumps({"success": False, "errorMessage": "Not found"}))

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if urlparse(self.path).path != "/sdk/events":
            return self.reply(404, json.dumps({"success": False, "errorMessage": "Not found"}))
        try:
            bulk = json.loads(body)
        except ValueError:
            return self.reply(200, json.dumps([{"success": False, "errorMessage": "Bad event bulk"}]))
        with lock:
            received_events.append(bulk)
        self.reply(200, json.dumps([{"success": True, "messageCode": "1000"}]))

    def log_message(self, fmt, *args):
        print("dorlebex-server: " + fmt % args, flush=True)


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    server = ThreadingHTTPServer(("127.0.0.1", parser.parse_args().port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()
