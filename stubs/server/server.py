#!/usr/bin/env python3
# Stand-in for the document server that the app talks to, for local runs and tests.
# The real server can't be had; this is a small working replacement written from what the app's
# code sends and reads. Plain HTTP on two ports (eacp and efast) that serve the same API, and the
# same over TLS on port 443, where the app fetches thumbnails (https://<address>/api/efshttp/file);
# its certificate is the self-signed pair tls-cert.pem / tls-key.pem for 127.0.0.1 beside this file.
# State lives in the data folder: documents and folders are real files under <data>/files, and
# metadata (docids, revs, links, shares, tokens, upload sessions) is kept in <data>/state.json.
# An administrator changes an account (disable it, require a new password, strong authentication,
# limits on addresses and devices) under "accounts" in state.json, and a device the app logged in
# from under "devices" (see check_device); the file is read again when it was edited from outside.
# Sign-in is a plain stand-in: the app RSA-encrypts the password with a key whose private half is
# not ours, so any non-empty password is accepted for an account listed in accounts.json.
#
#   python3 stubs/server/server.py --data <folder> [--host 127.0.0.1] [--eacp 9998] [--efast 9123] [--https 443]
#
# Prints "ready" once all ports listen; exits on SIGTERM.
import argparse
import base64
import hashlib
import io
import json
import math
import mimetypes
import os
import re
import shutil
import signal
import ssl
import struct
import sys
import threading
import time
import traceback
import uuid
import wave
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
# Permission bits (the "attr" of a document): 1 display, 2 preview, 4 download, 8 create,
# 16 modify, 32 delete.
DISPLAY, PREVIEW, DOWNLOAD, CREATE, MODIFY, DELETE = 1, 2, 4, 8, 16, 32
FULL, READ = 63, 7
BAD_NAME = re.compile(r'[\\/:*?"<>|]')
MAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
IMAGES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"}
TYPE_NAMES = {"userdoc": "个人文档", "groupdoc": "群组文档", "customdoc": "自定义文档", "sharedoc": "共享文档"}
TOKEN_TTL = 86400          # seconds
OBJECT_TTL = 3600          # seconds a download/preview URL stays valid
UPLOAD_TTL = 86400         # seconds an unfinished upload session is kept
LINK_DAYS = 7
DEFAULT_QUOTA = 10 * 1024 ** 3
PUBLIC = {"auth1_getconfig", "auth1_getnew", "auth1_refreshtoken", "auth1_revoketoken",
          "auth1_modifypassword", "auth1_getbyticket"}


def hexid():
    return uuid.uuid4().hex


def now_us():
    return time.time_ns() // 1000


def root_of(docid):
    return "gns://" + docid[6:].split("/")[0]


def parent_of(docid):
    return docid.rsplit("/", 1)[0]


class ApiError(Exception):
    def __init__(self, status, code, msg, cause="", headers=None):
        super().__init__(msg)
        self.status, self.headers = status, headers or {}
        self.body = {"errcode": code, "errmsg": msg, "causemsg": cause}


def bad(msg, cause=""):
    return ApiError(400, 400000, msg, cause)


def denied(code=403002):
    return ApiError(403, code, "没有权限执行此操作", "permission denied")


class Raw:
    """A file answered as bytes (download, thumbnail, play); opened while the lock is held."""

    def __init__(self, path, ranged=False):
        self.f = open(path, "rb")
        self.size = os.fstat(self.f.fileno()).st_size
        ctype = mimetypes.guess_type(path)[0] or "application/octet-stream"
        self.ctype = ctype + ("; charset=utf-8" if ctype.startswith("text/") else "")
        self.ranged = ranged


def png_bytes(w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def wav_bytes():
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(128 + int(60 * math.sin(2 * math.pi * 440 * i / 8000)) for i in range(4000)))
    return buf.getvalue()


def tree_bytes(path):
    if not os.path.isdir(path):
        return os.path.getsize(path)
    return sum(os.path.getsize(os.path.join(d, f)) for d, _, files in os.walk(path) for f in files)


def parse_parts(parts):
    nums = []
    for piece in str(parts).split(","):
        a, _, z = piece.strip().partition("-")
        if not a.isdigit() or (z and not z.isdigit()):
            return []
        nums += range(int(a), int(z or a) + 1)
    return nums if nums and all(0 < n <= 10000 for n in nums) else []


class Store:
    def __init__(self, data, accounts_file):
        self.data = os.path.abspath(data)
        self.root = os.path.join(self.data, "files")
        self.state_file = os.path.join(self.data, "state.json")
        self.lock = threading.RLock()
        with open(accounts_file, encoding="utf-8") as f:
            self.cfg = json.load(f)
        self.accounts = {a["account"]: a for a in self.cfg["accounts"]}
        os.makedirs(self.data, exist_ok=True)
        self.by_path = {}
        if os.path.exists(self.state_file):
            with open(self.state_file, encoding="utf-8") as f:
                self.st = json.load(f)
            self.reindex()
        else:
            empty = not os.listdir(self.data)
            self.st = {k: {} for k in ("users", "libs", "docs", "links", "tokens", "uploads", "objects", "devices")}
            self.st["shares"] = []
            self.seed(empty)
        for acct in self.accounts:
            self.ensure_user(acct)
        for docid in self.st["libs"]:
            os.makedirs(self.path(docid), exist_ok=True)
        self.save()

    # ---- state -----------------------------------------------------------------------------
    def save(self):
        tmp = self.state_file + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.st, f, ensure_ascii=False, indent=1)
        os.replace(tmp, self.state_file)
        self.saved = self.stamp()

    def stamp(self):
        st = os.stat(self.state_file)
        return st.st_mtime_ns, st.st_size

    def refresh(self):
        """Reads state.json again when someone else (an administrator) changed it since our last save."""
        if self.stamp() != self.saved:
            with open(self.state_file, encoding="utf-8") as f:
                self.st = json.load(f)
            self.reindex()

    def account(self, acct):
        """The account of accounts.json with the administrator's changes under "accounts" in state.json
        (disabled: true; initpwd: true, the initial password must be changed; strongauth: "1")."""
        return dict(self.accounts.get(acct, {}), **self.st.get("accounts", {}).get(acct, {}))

    def reindex(self):
        self.by_path = {m["path"]: d for d, m in self.st["docs"].items()}

    def seed(self, with_files):
        """Creates the libraries; with an empty data folder also a few folders and files."""
        for key, doctype, seed in (("groups", "groupdoc", {"项目计划/计划.txt": "第一阶段：整理需求\n第二阶段：开发与测试\n"}),
                                   ("custom", "customdoc", {"制度/考勤制度.txt": "上班时间 9:00-18:00\n"})):
            for g in self.cfg.get(key, []):
                root = self.new_lib(key + "/" + g["name"], g["name"], doctype, members=list(g.get("members", [])))
                if with_files:
                    self.write_seed(root, "", {rel: text.encode() for rel, text in seed.items()})
        for acct, a in self.accounts.items():
            root = self.ensure_user(acct)
            if not with_files:
                continue
            self.write_seed(root, a["name"], {
                "文档/欢迎.txt": ("欢迎使用文档云，%s。\n" % a["name"]).encode(),
                "图片/示例.png": png_bytes(64, 64, (40, 110, 200)),
                "音乐/提示音.wav": wav_bytes(),
                "共享资料/说明.txt": "这个文件夹以只读方式共享给同事。\n".encode()})
            shared = self.by_path[self.st["docs"][root]["path"] + "/共享资料"]
            for other in self.accounts:
                if other != acct:
                    self.st["shares"].append({"docid": shared, "to": other, "perm": READ})

    def write_seed(self, root, editor, files):
        for rel, data in files.items():
            p = os.path.join(self.path(root), rel)
            os.makedirs(os.path.dirname(p), exist_ok=True)
            with open(p, "wb") as f:
                f.write(data)
        list(self.walk(root, editor))

    def new_lib(self, rel, name, doctype, **extra):
        docid = "gns://" + hexid()
        os.makedirs(os.path.join(self.root, rel), exist_ok=True)
        self.st["libs"][docid] = dict(name=name, doctype=doctype, **extra)
        self.st["docs"][docid] = {"path": rel, "rev": hexid(), "modified": now_us(), "editor": ""}
        self.by_path[rel] = docid
        return docid

    def ensure_user(self, acct):
        self.st["users"].setdefault(acct, hexid())
        for docid, lib in self.st["libs"].items():
            if lib.get("owner") == acct:
                return docid
        return self.new_lib("users/" + acct, self.accounts[acct]["name"], "userdoc", owner=acct)

    # ---- documents ---------------------------------------------------------------------------
    def path(self, docid):
        return os.path.join(self.root, self.st["docs"][docid]["path"])

    def node(self, docid, code=404006):
        """The path on disk of a document, or the not-found error."""
        m = self.st["docs"].get(docid) if isinstance(docid, str) else None
        if m:
            p = os.path.join(self.root, m["path"])
            if os.path.lexists(p):
                return p
            self.forget(docid)
        raise ApiError(404, code, "目标文件夹不存在" if code == 404013 else "文件或文件夹不存在", "no document %s" % docid)

    def file(self, docid):
        p = self.node(docid)
        if os.path.isdir(p):
            raise bad("这是一个文件夹", "not a file")
        return p

    def children(self, docid, editor=""):
        """(docid, path) of each entry of a folder; entries put on disk by hand get an id here."""
        base = self.path(docid)
        out = []
        for name in sorted(os.listdir(base)):
            p = os.path.join(base, name)
            rel = os.path.relpath(p, self.root)
            cid = self.by_path.get(rel)
            if cid is None:
                cid = docid + "/" + hexid()
                self.st["docs"][cid] = {"path": rel, "rev": hexid(), "editor": editor,
                                        "modified": int(os.stat(p).st_mtime * 1e6)}
                self.by_path[rel] = cid
            out.append((cid, p))
        return out

    def walk(self, docid, editor=""):
        for cid, p in self.children(docid, editor):
            yield cid, p
            if os.path.isdir(p):
                yield from self.walk(cid, editor)

    def add(self, parent, name, acct):
        rel = os.path.relpath(os.path.join(self.path(parent), name), self.root)
        cid = parent + "/" + hexid()
        self.st["docs"][cid] = {"path": rel, "rev": hexid(), "modified": now_us(), "editor": self.display(acct)}
        self.by_path[rel] = cid
        return cid

    def touch(self, docid, acct):
        m = self.st["docs"].get(docid)
        if m:
            m.update(rev=hexid(), modified=now_us(), editor=self.display(acct))

    def under(self, prefix):
        return lambda d: d == prefix or d.startswith(prefix + "/")

    def forget(self, docid):
        """Drops the metadata, links and shares of a document and everything below it."""
        inside = self.under(docid)
        for key in ("docs", "links"):
            self.st[key] = {d: v for d, v in self.st[key].items() if not inside(d)}
        self.st["shares"] = [s for s in self.st["shares"] if not inside(s["docid"])]
        self.reindex()

    def rekey(self, old, new, newrel):
        """After a move: docids under old start with new, paths under the old path with newrel."""
        oldrel = self.st["docs"][old]["path"]
        inside = self.under(old)
        moved = {d: self.st["docs"].pop(d) for d in [d for d in self.st["docs"] if inside(d)]}
        for d, m in moved.items():
            m["path"] = newrel + m["path"][len(oldrel):]
            self.st["docs"][new + d[len(old):]] = m
        self.st["links"] = {(new + d[len(old):] if inside(d) else d): v for d, v in self.st["links"].items()}
        for s in self.st["shares"]:
            if inside(s["docid"]):
                s["docid"] = new + s["docid"][len(old):]
        self.reindex()

    def remove(self, docid):
        p = self.path(docid)
        shutil.rmtree(p) if os.path.isdir(p) else os.remove(p)
        self.forget(docid)

    def name(self, docid):
        lib = self.st["libs"].get(docid)
        return lib["name"] if lib else os.path.basename(self.path(docid))

    def info(self, acct, docid, p):
        m = self.st["docs"][docid]
        d = os.path.isdir(p)
        return {"docid": docid, "name": self.name(docid), "rev": m["rev"], "size": -1 if d else os.path.getsize(p),
                "modified": m["modified"], "client_mtime": m.get("client_mtime") or m["modified"] // 1000,
                "editor": m.get("editor", ""), "attr": self.perm(acct, docid)}

    # ---- accounts, permissions, quota -------------------------------------------------------
    def display(self, acct):
        return self.accounts.get(acct, {}).get("name", acct or "")

    def auth(self, q, ip, erasing=False):
        t = self.st["tokens"].get(str(q.get("tokenid") or ""))
        if (not t or t["expires"] < time.time() or t["account"] not in self.accounts
                or self.st["users"].get(t["account"]) != q.get("userid")):
            raise ApiError(401, 401002, "登录已失效，请重新登录", "token invalid or expired")
        if self.account(t["account"]).get("disabled"):
            raise ApiError(403, 401001, "用户已被禁用", "user disabled")
        self.check_device(t["account"], t.get("udid"), ip, erasing)
        return t["account"]

    def check_device(self, acct, udid, ip, erasing):
        """An administrator's limits in state.json: under "devices", by the udid the app gave at login,
        erase: true (until the app reports the erase) and disabled: true; under "accounts",
        allowedips: [addresses], bounddevice: "<udid>" and noandroid: true."""
        a, d = self.account(acct), self.st["devices"].get(udid or "", {})
        if d.get("erase") and not erasing:
            raise ApiError(401, 401010, "该设备需要擦除数据", "device to be erased")
        if d.get("disabled"):
            raise ApiError(401, 401009, "设备已被禁用", "device disabled")
        if a.get("allowedips") is not None and ip not in a["allowedips"]:
            raise ApiError(401, 401031, "当前IP禁止登录", "address not allowed")
        if a.get("bounddevice") and a["bounddevice"] != udid:
            raise ApiError(401, 401011, "请使用绑定的设备登录", "not the bound device")
        if a.get("noandroid") and d.get("ostype") == 2:
            raise ApiError(401, 401033, "禁止在Android设备上登录", "android devices not allowed")

    def perm(self, acct, docid):
        lib = self.st["libs"].get(root_of(docid), {})
        if lib.get("owner") == acct or acct in lib.get("members", []):
            return FULL
        bits = 0
        for s in self.st["shares"]:
            if s["to"] == acct and self.under(s["docid"])(docid):
                bits |= s["perm"]
        return bits

    def need(self, acct, docid, bits, code=403002):
        if self.perm(acct, docid) & bits != bits:
            raise denied(code)

    def quota(self, root):
        lib = self.st["libs"][root]
        if lib["doctype"] == "userdoc":
            src = self.accounts.get(lib["owner"], {})
        else:
            src = next((g for g in self.cfg.get("groups" if lib["doctype"] == "groupdoc" else "custom", [])
                        if g["name"] == lib["name"]), {})
        return int(src.get("quota", DEFAULT_QUOTA))

    def check_room(self, root, extra):
        if extra > 0 and tree_bytes(self.path(root)) + extra > self.quota(root):
            raise ApiError(403, 403001, "配额空间不足", "quota exceeded")

    def entries(self, acct):
        out = []
        for docid, lib in self.st["libs"].items():
            if self.perm(acct, docid) == FULL:
                out.append(self.entry(acct, docid, lib["doctype"], lib["name"]))
        for s in self.st["shares"]:
            if s["to"] == acct and s["docid"] in self.st["docs"] and os.path.exists(self.path(s["docid"])):
                root = root_of(s["docid"])
                rel = os.path.relpath(self.path(s["docid"]), self.path(root))
                names = [self.st["libs"][root]["name"]] + rel.split(os.sep)
                out.append(self.entry(acct, s["docid"], "sharedoc", "/".join(names)))
        return out

    def entry(self, acct, docid, doctype, name):
        m = self.st["docs"][docid]
        return {"docid": docid, "docname": name, "doctype": doctype, "typeName": TYPE_NAMES[doctype],
                "size": -1, "attr": self.perm(acct, docid), "otag": m["rev"], "mModified": m["modified"]}

    def login(self, acct, ip, device=None):
        if acct not in self.accounts:
            raise ApiError(401, 401003, "账号或密码不正确", "unknown account")
        if self.account(acct).get("disabled"):
            raise ApiError(403, 401004, "账号已被禁用", "account disabled")
        if self.account(acct).get("initpwd"):
            raise ApiError(401, 401017, "请先修改初始密码", "initial password not changed")
        udid = str(device["udid"]) if isinstance(device, dict) and device.get("udid") else None
        if udid:
            self.st["devices"].setdefault(udid, {}).update(device, account=acct, login=now_us())
        self.check_device(acct, udid, ip, True)
        now = time.time()
        self.st["tokens"] = {k: v for k, v in self.st["tokens"].items() if v["expires"] > now}
        tokenid = hexid()
        self.st["tokens"][tokenid] = {"account": acct, "expires": now + TOKEN_TTL, "udid": udid}
        self.ensure_user(acct)
        return {"userid": self.st["users"][acct], "tokenid": tokenid, "expires": TOKEN_TTL}

    # ---- auth1, user, device, redirect -------------------------------------------------------
    def api_auth1_getconfig(self, acct, b, req):
        return {"https": False, "extapp": {"enable_chaojibiaoge": bool(self.cfg.get("extapp_url"))}}

    def api_auth1_getnew(self, acct, b, req):
        # The app RSA-encrypts the password with a 1024-bit key: 128 bytes in base64 (wrapped lines).
        try:
            sealed = len(base64.b64decode(re.sub(r"\s", "", str(b.get("password") or "")), validate=True)) == 128
        except ValueError:
            sealed = False
        if not sealed:
            raise ApiError(401, 401003, "账号或密码不正确", "empty or unencrypted password")
        return self.login(str(b.get("account") or ""), req.client_address[0], b.get("deviceinfo"))

    def api_auth1_getbyticket(self, acct, b, req):
        # No single sign-on here: a ticket is accepted when it names a listed account.
        return self.login(str(b.get("ticket") or ""), req.client_address[0])

    def api_auth1_refreshtoken(self, acct, b, req):
        self.auth(b, req.client_address[0])
        self.st["tokens"][b["tokenid"]]["expires"] = time.time() + TOKEN_TTL
        return {"expires": TOKEN_TTL}

    def api_auth1_revoketoken(self, acct, b, req):
        self.st["tokens"].pop(str(b.get("tokenid") or ""), None)
        return {}

    def api_auth1_logout(self, acct, b, req):
        self.st["tokens"].pop(req.query["tokenid"], None)
        return {}

    def api_auth1_modifypassword(self, acct, b, req):
        a = self.account(str(b.get("account") or ""))
        if not a or not b.get("oldpwd"):
            raise ApiError(401, 401003, "账号或原密码不正确", "wrong account or old password")
        if a.get("usertype", 1) != 1:
            raise ApiError(403, 401016, "非本地用户不能修改密码", "not a local user")
        if not b.get("newpwd"):
            raise ApiError(400, 401014, "新密码不符合要求", "empty new password")
        self.st.setdefault("accounts", {}).setdefault(a["account"], {})["initpwd"] = False
        return {}

    # Strong authentication: no SMS is sent; the code is recorded in <data>/vcodes.json for 5 minutes.
    def api_auth1_sendvcode(self, acct, b, req):
        tel = str(b.get("telnumber") or "")
        if not re.fullmatch(r"\+?\d{5,20}", tel):
            raise ApiError(400, 400001, "手机号码不正确", "invalid telnumber")
        codes = self.vcodes()
        codes[acct] = {"telnumber": tel, "vcode": "%06d" % (uuid.uuid4().int % 1000000), "expires": time.time() + 300}
        self.vcodes(codes)
        return {}

    def api_auth1_checkvcode(self, acct, b, req):
        codes = self.vcodes()
        c = codes.get(acct)
        if not c or c["expires"] < time.time() or c["vcode"] != str(b.get("vcode") or ""):
            raise ApiError(401, 401040, "验证码不正确或已过期", "wrong or expired vcode")
        del codes[acct]
        self.vcodes(codes)
        return {}

    def vcodes(self, codes=None):
        f = os.path.join(self.data, "vcodes.json")
        if codes is not None:
            with open(f, "w", encoding="utf-8") as out:
                json.dump(codes, out)
        elif os.path.exists(f):
            with open(f, encoding="utf-8") as src:
                return json.load(src)
        return {}

    def api_auth1_getextappinfo(self, acct, b, req):
        url = self.cfg.get("extapp_url")
        if not url:
            raise ApiError(404, 430106, "未配置外部应用", "no external app configured")
        scope = (b.get("params") or {}).get("scope", "")
        return {"value": {"url": "%s?userid=%s&scope=%s" % (url, self.st["users"][acct], scope)}}

    def api_user_get(self, acct, b, req):
        a = self.account(acct)
        dep = a.get("department", "")
        return {"userid": self.st["users"][acct], "account": acct, "name": a["name"],
                "mail": a.get("email", ""), "usertype": a.get("usertype", 1),
                "leakproofvalue": a.get("leakproofvalue", 0), "pwdcontrol": a.get("pwdcontrol", 0), "csflevel": a.get("csflevel", 5),
                "directdepinfos": [{"depid": uuid.uuid5(uuid.NAMESPACE_URL, dep).hex, "name": dep}] if dep else [],
                "strongauth": str(a.get("strongauth", "0"))}

    def api_device_onerasesuc(self, acct, b, req):
        d = self.st["devices"].get(str(b.get("udid") or ""))
        if not d or d["account"] != acct:
            raise bad("未知设备", "unknown device")
        d["erased"] = now_us()
        d.pop("erase", None)
        return {}

    def api_redirect_gethostinfo(self, acct, b, req):
        # No https here: https_port names the same plain port.
        return {"host": req.req_host, "port": req.port, "https_port": req.port}

    # ---- quota, mail, search ----------------------------------------------------------------
    def api_quota_getuserquota(self, acct, b, req):
        return {"quotainfos": [{"doctype": lib["doctype"], "used": tree_bytes(self.path(docid)),
                                "quota": self.quota(docid)}
                               for docid, lib in self.st["libs"].items() if self.perm(acct, docid) == FULL]}

    def api_message_sendmail(self, acct, b, req):
        to = b.get("mailto")
        to = [to] if isinstance(to, str) else to
        if not to or not isinstance(to, list) or not all(isinstance(m, str) and MAIL.match(m) for m in to):
            raise ApiError(400, 404020, "邮箱地址不正确", "invalid mail address")
        rec = {"time": now_us(), "from": self.accounts[acct].get("email", ""), "mailto": to,
               "subject": str(b.get("subject") or ""), "content": str(b.get("content") or "")}
        with open(os.path.join(self.data, "mails.jsonl"), "a", encoding="utf-8") as f:
            f.write(json.dumps(rec, ensure_ascii=False) + "\n")
        return {}

    def api_search_search(self, acct, b, req):
        key = unquote(str(b.get("keys") or "")).strip()
        if not key:
            raise bad("请输入搜索关键字", "empty keys")
        try:
            start, rows = max(0, int(b.get("start") or 0)), max(1, int(b.get("rows") or 20))
        except (TypeError, ValueError):
            raise bad("分页参数不正确", "bad start/rows")
        scope = b.get("range")
        roots = scope if isinstance(scope, list) else [e["docid"] for e in self.entries(acct)]
        # The app writes a scope as "gns?//<id>/*" (inside a folder) or "gns?//<id>*" (a library root).
        roots = [r.replace("?", ":", 1).rstrip("*").rstrip("/") if isinstance(r, str) else r for r in roots]
        hits, seen = [], set()
        for root in roots:
            if not isinstance(root, str) or root not in self.st["docs"] or not self.perm(acct, root) & DISPLAY or not os.path.isdir(self.path(root)):
                continue
            for cid, p in self.walk(root):
                if cid not in seen and key.lower() in os.path.basename(p).lower():
                    seen.add(cid)
                    hits.append((cid, p))
        page = hits[start:start + rows]
        pre, post = str(b.get("hlpre") or ""), str(b.get("hlpost") or "")
        docs, marks = [], {}
        for cid, p in page:
            m, d = self.st["docs"][cid], os.path.isdir(p)
            # The app shows basename + ext, so a file's basename is its name without the extension.
            name, ext = (os.path.basename(p), "") if d else os.path.splitext(os.path.basename(p))
            owner = self.st["libs"][root_of(cid)].get("owner")
            docs.append({"docid": cid, "basename": name, "ext": ext,
                         "size": -1 if d else os.path.getsize(p), "modified": m["modified"],
                         "parentpath": parent_of(cid), "editor": m.get("editor", ""), "access": self.perm(acct, cid),
                         "sharer": self.display(owner) if owner and owner != acct else ""})
            # Only a name that holds the query gets a highlighting entry (a match in the extension alone has none).
            if key.lower() in name.lower():
                marks[cid] = {"basename": [re.sub(re.escape(key), lambda x: pre + x.group(0) + post, name, flags=re.I)]}
        return {"response": {"next": start + len(page), "docs": docs}, "highlighting": marks}

    # ---- entry docs, listing, metadata, permission ------------------------------------------
    def api_entrydoc_get(self, acct, b, req):
        kind = b.get("doctype")
        return {"docinfos": [e for e in self.entries(acct) if not kind or e["doctype"] == kind]}

    def api_file_list(self, acct, b, req):
        docid = b.get("docid")
        if not os.path.isdir(self.node(docid)):
            raise bad("这不是文件夹", "not a folder")
        self.need(acct, docid, DISPLAY)
        items = [self.info(acct, c, p) for c, p in self.children(docid)]
        by_time = b.get("by") == "time"
        items.sort(key=lambda i: i["modified"] if by_time else i["name"].lower(), reverse=b.get("sort") == "desc")
        return {"dirs": [i for i in items if i["size"] == -1], "files": [i for i in items if i["size"] != -1]}

    def api_file_metadata(self, acct, b, req):
        docid = b.get("docid")
        p = self.node(docid)
        self.need(acct, docid, DISPLAY)
        return self.info(acct, docid, p)

    def api_perm_check(self, acct, b, req):
        docid = b.get("docid")
        self.node(docid)
        try:
            bits = int(b.get("perm") or 0)
        except (TypeError, ValueError):
            raise bad("权限值不正确", "bad perm")
        return {"result": 0 if self.perm(acct, docid) & bits == bits else 1}

    # ---- create, rename, delete, move, copy -------------------------------------------------
    def resolve(self, acct, parent, name, is_dir, ondup, skip=None):
        """The final name in folder parent and the docid it replaces or merges into, by ondup:
        1 fails on a clash, 2 keeps both under a new name, 3 replaces a file or merges a folder."""
        name = str(name or "").strip()
        if not name or name in (".", "..") or BAD_NAME.search(name) or len(name.encode()) > 255:
            raise ApiError(400, 400012, "名称不合法", "illegal name")
        dp = self.path(parent)
        target = os.path.join(dp, name)
        if not os.path.lexists(target) or target == skip:
            return name, None
        try:
            ondup = int(ondup)
        except (TypeError, ValueError):
            ondup = 1
        if ondup == 2:
            base, ext = (name, "") if is_dir else os.path.splitext(name)
            n = 1
            while os.path.lexists(os.path.join(dp, "%s(%d)%s" % (base, n, ext))):
                n += 1
            return "%s(%d)%s" % (base, n, ext), None
        if os.path.isdir(target) != is_dir:
            raise ApiError(403, 403041, "已存在同名但类型不同的对象", "name used by another type")
        if ondup == 3:
            existing = dict((p, c) for c, p in self.children(parent))[target]
            if not self.perm(acct, existing) & MODIFY:
                raise ApiError(403, 403040, "已存在同名对象且没有修改权限", "no permission on the existing object")
            return name, existing
        raise ApiError(403, 403039, "已存在同名对象", "name exists")

    def place(self, acct, src, dest, name, ondup, copy):
        """Moves or copies src into folder dest under name; returns the resulting docid and name."""
        sp, dp = self.path(src), self.path(dest)
        is_dir = os.path.isdir(sp)
        if self.under(src)(dest):
            raise bad("不能移动或复制到自身或其子文件夹中", "destination inside source")
        name, existing = self.resolve(acct, dest, name, is_dir, ondup, skip=None if copy else sp)
        if existing == src:
            return {"docid": src, "name": name}  # copied onto itself with ondup 3: nothing to do
        if copy or root_of(src) != root_of(dest):
            freed = os.path.getsize(self.path(existing)) if existing and not is_dir else 0
            self.check_room(root_of(dest), tree_bytes(sp) - freed)
        if existing and is_dir:
            for c, p in self.children(src):
                self.place(acct, c, existing, os.path.basename(p), 3, copy)
            if not copy:
                self.remove(src)
            result = existing
        else:
            if existing:
                self.remove(existing)
            target = os.path.join(dp, name)
            if copy:
                shutil.copytree(sp, target) if is_dir else shutil.copyfile(sp, target)
                result = self.add(dest, name, acct)
                if is_dir:
                    list(self.walk(result, self.display(acct)))
            else:
                os.rename(sp, target)
                result = dest + "/" + src.rsplit("/", 1)[1]
                self.rekey(src, result, os.path.relpath(target, self.root))
                self.touch(parent_of(src), acct)
        self.touch(dest, acct)
        return {"docid": result, "name": self.name(result)}

    def api_file_create(self, acct, b, req):
        parent = b.get("docid")
        if not os.path.isdir(self.node(parent, 404013)):
            raise ApiError(404, 404013, "目标文件夹不存在", "parent is not a folder")
        self.need(acct, parent, CREATE)
        name, existing = self.resolve(acct, parent, b.get("name"), True, b.get("ondup", 1))
        if not existing:
            os.mkdir(os.path.join(self.path(parent), name))
            existing = self.add(parent, name, acct)
            self.touch(parent, acct)
        return self.info(acct, existing, self.path(existing))

    def api_file_delete(self, acct, b, req):
        docid = b.get("docid")
        self.node(docid)
        if docid in self.st["libs"]:
            raise denied()
        self.need(acct, docid, DELETE)
        self.remove(docid)
        self.touch(parent_of(docid), acct)
        return {}

    def api_file_rename(self, acct, b, req):
        docid = b.get("docid")
        self.node(docid)
        if docid in self.st["libs"]:
            raise denied()
        self.need(acct, docid, MODIFY)
        return self.place(acct, docid, parent_of(docid), b.get("name"), b.get("ondup", 1), False)

    def transfer(self, acct, b, copy):
        src, dest = b.get("docid"), b.get("destparent")
        self.node(src)
        if not os.path.isdir(self.node(dest, 404013)):
            raise ApiError(404, 404013, "目标文件夹不存在", "destination is not a folder")
        if not copy and src in self.st["libs"]:
            raise denied()
        self.need(acct, src, DOWNLOAD if copy else DELETE)
        self.need(acct, dest, CREATE, 403056)
        return self.place(acct, src, dest, self.name(src), b.get("ondup", 2 if copy else 1), copy)

    def api_file_move(self, acct, b, req):
        return self.transfer(acct, b, False)

    def api_file_copy(self, acct, b, req):
        return self.transfer(acct, b, True)

    # ---- download, preview, play, thumbnail -------------------------------------------------
    def object_url(self, req, b, docid):
        now = time.time()
        self.st["objects"] = {k: v for k, v in self.st["objects"].items() if v["expires"] > now}
        key = hexid()
        self.st["objects"][key] = {"docid": docid, "expires": now + OBJECT_TTL}
        return "http://%s:%d/obj/%s" % (req.url_host(b.get("reqhost")), req.port, key)

    def api_file_osdownload(self, acct, b, req):
        docid = b.get("docid")
        self.file(docid)
        self.need(acct, docid, DOWNLOAD)
        return {"authrequest": ["GET", self.object_url(req, b, docid)]}

    def get_object(self, key):
        o = self.st["objects"].get(key)
        if not o or o["expires"] < time.time():
            raise ApiError(404, 404006, "下载地址无效或已过期", "unknown object")
        return Raw(self.file(o["docid"]), ranged=True)

    def api_file_previewoss(self, acct, b, req):
        docid = b.get("docid")
        self.file(docid)
        self.need(acct, docid, PREVIEW)
        return {"url": self.object_url(req, b, docid)}

    def media(self, acct, docid):
        p = self.file(docid)
        self.need(acct, docid, PREVIEW)
        kind = (mimetypes.guess_type(p)[0] or "").split("/")[0]
        if kind not in ("audio", "video"):
            raise bad("该文件不支持播放", "not an audio or video file")
        return p

    def api_file_playinfo(self, acct, b, req):
        docid = b.get("docid")
        self.media(acct, docid)
        # Nothing is transcoded: the file is played as stored, so it is always ready.
        return {"status": 2, "odstat": 0, "docid": docid, "rev": self.st["docs"][docid]["rev"]}

    def api_file_play(self, acct, b, req):
        return Raw(self.media(acct, b.get("docid")))

    def api_file_thumbnail(self, acct, b, req):
        docid = b.get("docid")
        p = self.file(docid)
        self.need(acct, docid, PREVIEW)
        if os.path.splitext(p)[1].lower() not in IMAGES:
            raise bad("该文件没有缩略图", "no thumbnail for this type")
        return Raw(p)

    api_file_playthumbnail = api_file_thumbnail

    def download(self, name):
        p = os.path.join(self.data, "download", name)
        if name.startswith(".") or not os.path.isfile(p):
            raise ApiError(404, 404006, "文件不存在", "no such file")
        return Raw(p)

    # ---- upload -----------------------------------------------------------------------------
    def api_file_osinitmultiupload(self, acct, b, req):
        docid = b.get("docid")
        p = self.node(docid)
        try:
            length = int(b.get("length") or 0)
        except (TypeError, ValueError):
            raise bad("文件长度不正确", "bad length")
        if os.path.isdir(p):
            parent = docid
            self.need(acct, parent, CREATE)
            name, existing = self.resolve(acct, parent, b.get("name"), False, b.get("ondup", 1))
        else:
            parent, name, existing = parent_of(docid), os.path.basename(p), docid
            self.need(acct, docid, MODIFY)
        old = os.path.getsize(self.path(existing)) if existing else 0
        self.check_room(root_of(parent), length - old)
        now = time.time()
        for uid in [u for u, s in self.st["uploads"].items() if s["started"] < now - UPLOAD_TTL]:
            shutil.rmtree(os.path.join(self.data, "uploads", uid), ignore_errors=True)
            del self.st["uploads"][uid]
        uid, rev = hexid(), hexid()
        target = existing or parent + "/" + hexid()
        self.st["uploads"][uid] = {"account": acct, "parent": parent, "name": name, "docid": target, "rev": rev,
                                   "client_mtime": b.get("client_mtime"), "started": now, "done": False}
        return {"docid": target, "rev": rev, "uploadid": uid, "name": name}

    def session(self, acct, b):
        s = self.st["uploads"].get(str(b.get("uploadid") or ""))
        if not s or s["account"] != acct or s["done"]:
            raise ApiError(404, 404006, "上传任务不存在", "unknown upload")
        return b["uploadid"], s

    def api_file_osuploadpart(self, acct, b, req):
        uid, s = self.session(acct, b)
        nums = parse_parts(b.get("parts"))
        if not nums:
            raise bad("分块编号不正确", "bad parts")
        host = req.url_host(b.get("reqhost"))
        return [["PUT", "http://%s:%d/upload/%s/%d" % (host, req.port, uid, n)] for n in nums]

    def put_part(self, uid, n, data):
        s = self.st["uploads"].get(uid)
        if not s or s["done"]:
            raise ApiError(404, 404006, "上传任务不存在", "unknown upload")
        if not n.isdigit() or not 0 < int(n) <= 10000:
            raise bad("分块编号不正确", "bad part number")
        d = os.path.join(self.data, "uploads", uid)
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, str(int(n))), "wb") as f:
            f.write(data)
        return {"etag": hashlib.md5(data).hexdigest(), "size": len(data)}

    def finish(self, uid, s):
        """Joins the parts received, in part order, into the target file."""
        acct, docid = s["account"], s["docid"]
        if docid in self.st["docs"] and os.path.isfile(self.path(docid)):
            target, parent = self.path(docid), parent_of(docid)
        else:
            parent = s["parent"]
            target = os.path.join(self.node(parent, 404013), s["name"])
        if os.path.isdir(target):
            raise ApiError(403, 403041, "已存在同名但类型不同的对象", "a folder has this name")
        d = os.path.join(self.data, "uploads", uid)
        parts = sorted(int(n) for n in os.listdir(d)) if os.path.isdir(d) else []
        size = sum(os.path.getsize(os.path.join(d, str(n))) for n in parts)
        self.check_room(root_of(parent), size - (os.path.getsize(target) if os.path.exists(target) else 0))
        tmp = d + ".joined"
        with open(tmp, "wb") as out:
            for n in parts:
                with open(os.path.join(d, str(n)), "rb") as f:
                    shutil.copyfileobj(f, out)
        os.replace(tmp, target)
        shutil.rmtree(d, ignore_errors=True)
        rel = os.path.relpath(target, self.root)
        other = self.by_path.get(rel)
        if other and other != docid:
            self.forget(other)
        self.st["docs"][docid] = {"path": rel, "rev": s["rev"], "modified": now_us(), "editor": self.display(acct),
                                  "client_mtime": s.get("client_mtime")}
        self.by_path[rel] = docid
        self.touch(parent, acct)
        s["done"] = True
        return {"docid": docid, "rev": s["rev"], "name": os.path.basename(target), "size": size,
                "modified": self.st["docs"][docid]["modified"]}

    def api_file_oscompleteupload(self, acct, b, req):
        uid, s = self.session(acct, b)
        return self.finish(uid, s)

    def api_file_osendupload(self, acct, b, req):
        for uid, s in list(self.st["uploads"].items()):
            if s["account"] == acct and s["rev"] == b.get("rev"):
                out = {"docid": s["docid"], "rev": s["rev"]} if s["done"] else self.finish(uid, s)
                del self.st["uploads"][uid]
                return out
        return {}

    # ---- links ------------------------------------------------------------------------------
    def link_doc(self, acct, b, bits):
        docid = b.get("docid")
        self.node(docid)
        self.need(acct, docid, bits)
        return docid

    def link_out(self, docid):
        link = self.st["links"].get(docid) or {"link": "", "endtime": -1, "perm": 0}
        return {"link": link["link"], "endtime": link["endtime"], "perm": link["perm"]}

    def api_link_getdetail(self, acct, b, req):
        return self.link_out(self.link_doc(acct, b, DISPLAY))

    def api_link_open(self, acct, b, req):
        docid = self.link_doc(acct, b, MODIFY)
        if docid in self.st["links"]:
            raise ApiError(403, 403013, "外链已存在", "link exists")
        # A new link allows preview and download (link perm bits: 1 preview, 2 download, 4 upload).
        self.st["links"][docid] = {"link": hexid()[:16], "endtime": now_us() + LINK_DAYS * 86400 * 10 ** 6, "perm": 3}
        return self.link_out(docid)

    def api_link_close(self, acct, b, req):
        if self.st["links"].pop(self.link_doc(acct, b, MODIFY), None) is None:
            raise ApiError(404, 404008, "外链已关闭", "no link")
        return {}

    def api_link_set(self, acct, b, req):
        docid = self.link_doc(acct, b, MODIFY)
        link = self.st["links"].get(docid)
        if not link:
            raise ApiError(404, 404008, "外链已关闭", "no link")
        try:
            end = int(b.get("endtime"))
        except (TypeError, ValueError):
            raise ApiError(400, 400010, "到期时间不正确", "bad endtime")
        if end <= now_us():
            raise ApiError(400, 400011, "到期时间已过", "endtime in the past")
        perm = b.get("perm", link["perm"])
        if not isinstance(perm, int) or not 0 < perm <= 7 or (perm & 4 and not os.path.isdir(self.path(docid))):
            raise bad("外链权限不正确", "bad perm")
        link.update(endtime=end, perm=perm)
        return self.link_out(docid)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = None
    verbose = False

    def log_message(self, fmt, *args):
        if self.verbose:
            super().log_message(fmt, *args)

    def url_host(self, reqhost=None):
        host = str(reqhost or self.req_host)
        host = host.split(":")[0] if host.count(":") == 1 else host
        return "[%s]" % host if ":" in host and not host.startswith("[") else host

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            out = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if n == 0:
                    while self.rfile.readline().strip():
                        pass
                    return out
                out += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def send_json(self, obj, status=200, headers=None):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        # The app's preview page (a file:// page) reads these replies too.
        self.send_header("Access-Control-Allow-Origin", "*")
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def send_raw(self, raw):
        start, end, status = 0, raw.size - 1, 200
        m = re.fullmatch(r"bytes=(\d+)-(\d*)", (self.headers.get("Range") or "").strip()) if raw.ranged else None
        if m:
            start, end, status = int(m[1]), min(int(m[2]), end) if m[2] else end, 206
            if start > end:
                raw.f.close()
                return self.send_json({"errcode": 416000, "errmsg": "请求的范围无效", "causemsg": "range not satisfiable"},
                                      416, {"Content-Range": "bytes */%d" % raw.size})
        self.send_response(status)
        self.send_header("Content-Type", raw.ctype)
        self.send_header("Content-Length", str(end - start + 1))
        if raw.ranged:
            self.send_header("Accept-Ranges", "bytes")
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, raw.size))
        self.end_headers()
        with raw.f:
            raw.f.seek(start)
            left = end - start + 1
            while left > 0:
                chunk = raw.f.read(min(left, 65536))
                if not chunk:
                    break
                self.wfile.write(chunk)
                left -= len(chunk)

    def route(self, verb, parts, raw):
        st, q = self.store, self.query
        if verb == "GET" and len(parts) == 2 and parts[0] == "obj":
            return st.get_object(parts[1])
        if verb == "GET" and len(parts) == 2 and parts[0] == "download":
            return st.download(parts[1])
        if verb == "PUT" and len(parts) == 3 and parts[0] == "upload":
            return st.put_part(parts[1], parts[2], raw)
        if verb == "GET" and parts and parts[-1] == "file" and q.get("method") in ("thumbnail", "playthumbnail"):
            return st.api_file_thumbnail(st.auth(q, self.client_address[0]), q, self)
        if verb != "POST" or len(parts) != 2 or parts[0] != "v1":
            raise ApiError(404, 404000, "接口不存在", "%s %s" % (verb, self.path))
        res = {"dir": "file", "auth": "auth1"}.get(parts[1], parts[1])
        method = q.get("method", "")
        if res == "ping":
            return {}
        fn = getattr(st, "api_%s_%s" % (res, method), None)
        if fn is None:
            raise ApiError(404, 404000, "接口不存在", "%s?method=%s" % (parts[1], method))
        try:
            body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
        except ValueError:
            raise bad("请求体不是合法的JSON", "bad json")
        if not isinstance(body, dict):
            raise bad("请求体不是JSON对象", "body is not an object")
        acct = None if "%s_%s" % (res, method) in PUBLIC else st.auth(q, self.client_address[0], method == "onerasesuc")
        return fn(acct, body, self)

    def serve(self, verb):
        u = urlsplit(self.path)
        self.query = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        self.port = self.server.server_port
        try:
            self.req_host = urlsplit("//" + (self.headers.get("Host") or "")).hostname or self.server.server_address[0]
        except ValueError:
            self.req_host = self.server.server_address[0]
        try:
            raw = self.read_body()
            with self.store.lock:
                try:
                    self.store.refresh()
                    out = self.route(verb, [p for p in u.path.split("/") if p], raw)
                finally:
                    self.store.save()
        except ApiError as e:
            return self.send_json(e.body, e.status, e.headers)
        except Exception as e:
            traceback.print_exc()
            return self.send_json({"errcode": 500000, "errmsg": "服务器内部错误", "causemsg": repr(e)}, 500)
        try:
            self.send_raw(out) if isinstance(out, Raw) else self.send_json(out)
        except (BrokenPipeError, ConnectionResetError):
            pass

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def do_PUT(self):
        self.serve("PUT")


def main():
    ap = argparse.ArgumentParser(description="Stand-in document server for local runs and tests.")
    ap.add_argument("--data", required=True, help="folder that holds the state and the documents")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--eacp", type=int, default=9998)
    ap.add_argument("--efast", type=int, default=9123)
    ap.add_argument("--https", type=int, default=443, help="TLS port (0: none)")
    ap.add_argument("--accounts", default=os.path.join(HERE, "accounts.json"))
    ap.add_argument("--verbose", action="store_true", help="log each request to stderr")
    a = ap.parse_args()
    Handler.store = Store(a.data, a.accounts)
    Handler.verbose = a.verbose
    servers = [ThreadingHTTPServer((a.host, port), Handler) for port in (a.eacp, a.efast)]
    if a.https:
        tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        tls.load_cert_chain(os.path.join(HERE, "tls-cert.pem"), os.path.join(HERE, "tls-key.pem"))
        servers.append(ThreadingHTTPServer((a.host, a.https), Handler))
        # The handshake runs in the request's own thread, on its first read.
        servers[-1].socket = tls.wrap_socket(servers[-1].socket, server_side=True, do_handshake_on_connect=False)
    for s in servers:
        threading.Thread(target=s.serve_forever, args=(0.1,), daemon=True).start()
    stop = threading.Event()
    for sig in (signal.SIGTERM, signal.SIGINT):
        signal.signal(sig, lambda *_: stop.set())
    print("ready", flush=True)
    while not stop.wait(0.2):
        pass
    for s in servers:
        s.shutdown()
        s.server_close()


if __name__ == "__main__":
    sys.exit(main())
