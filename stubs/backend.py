#!/usr/bin/env python3
"""A small working stand-in for the app's web API, for runs and tests on this machine.

The real web API of the app can't be had. This server answers every endpoint the app calls,
over state kept in memory and seeded from backend-data.json beside this file.

    python3 stubs/backend.py [PORT]       (PORT 0 or none = a free port)

Binds 127.0.0.1, prints one line `http://127.0.0.1:<port>`, then serves until killed.

App requests: HTTP POST, form field `data` = JSON object text. The route is the URL path's final
segment (hosts and prefixes don't matter); unknown segment -> 404. Every answer carries `success`
and `response` (same code, "200"/"204"), `message` and `data` (a list of rows with data1..data10,
or "" where the endpoint has no list), plus the endpoint's own top-level keys.
Base64 pictures in requests are kept in memory and served as GET /files/<name>.png.

Extra routes (GET, query parameters, JSON answers) that play the parts of other programs:
  /_mail?to=<email>                       mails sent to that address, newest last [{subject, body, link}]
  /_verify?token=<t>                      follow an e-mail verification link (plain text answer)
  /_renter/book?id_mobil=<id>&days=<n>    a renter books a published car -> {id_order, code, order_code}
                                          optional: name, telp, pesan, alamat, lat, lng,
                                          start ("YYYY-MM-DD HH:MM" or epoch seconds), price (1..4)
  /_renter/pay?id_order=<id>              the renter pays the down payment (1 -> 2) -> {state}
                                          optional: bank, name, rekening
  /_operator/approve?id_rental_saldo=<id> the operator approves a confirmed wallet row (1 -> 2);
                                          a top-up adds its amount to the balance
                                          -> {saldo, saldo_text, status, transfer: what the owner confirmed}
  /_operator/release?code=<n>&type=<t>&url=<u>   publish a newer app version -> the version
  /_operator/token?id_cars_owner=<id>&telp=<p>   add a token to the owner's list -> the token row
  /_operator/messages?user_id=<id>        messages the owner sent with the contact form [{judul, pesan}]
"""
import base64
import binascii
import json
import math
import re
import secrets
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlencode, urlsplit

DATA = json.loads(Path(__file__).with_name("backend-data.json").read_text(encoding="utf-8"))
LOCK = threading.Lock()

MODELS = {m["id"]: (b["name"], m["name"]) for b in DATA["brands"] for m in b["models"]}
TRANSMISSIONS = {t["id"]: t["name"] for t in DATA["transmissions"]}
RENTAL_MODELS = {r["id"]: r["name"] for r in DATA["rental_models"]}
NOMINALS = {k: int(v) for k, v in DATA["topup_nominals"].items()}
ORDER_TEXT = {"0": "Menunggu Konfirmasi", "1": "Menunggu Pembayaran DP", "2": "Menunggu Konfirmasi DP",
              "3": "Siap Diambil", "4": "Dalam Perjalanan", "5": "Selesai", "6": "Dibatalkan"}
ACTIVE = ("0", "1", "2", "3", "4")
SALDO_TEXT = {"0": "Menunggu Transfer", "1": "Menunggu Persetujuan Operator", "2": "Berhasil", "3": "Ditolak"}

owners, cars, orders, wallet, files, tokens = {}, {}, {}, {}, {}, {}
outbox, contact, verify_links = [], [], {}
version = dict(DATA["version"])
counters = {}


# ---------- helpers ----------

def new_id(kind):
    counters[kind] = counters.get(kind, 0) + 1
    return str(counters[kind])


def val(d, key):
    """A request value as stripped text; JSON null or a missing key gives ""."""
    v = d.get(key)
    return "" if v is None else str(v).strip()


def digits(text):
    return int(re.sub(r"\D", "", text) or 0)


def rp(n):
    n = int(n)
    return ("Rp -" if n < 0 else "Rp ") + f"{abs(n):,}".replace(",", ".")


def when(ts, fmt="%d-%m-%Y %H:%M"):
    return time.strftime(fmt, time.localtime(ts)) if ts else ""


def row(*values):
    r = {f"data{i}": "" for i in range(1, 11)}
    r.update({f"data{i}": "" if v is None else str(v) for i, v in enumerate(values, 1)})
    return r


def reply(code, message, rows=None, **extra):
    body = {"success": code, "response": code, "message": message, "data": "" if rows is None else rows}
    body.update(extra)
    return body


class Ctx:
    def __init__(self, host):
        self.host = host

    def url(self, name):
        return f"http://{self.host}/files/{name}.png" if name else ""

    def save_pic(self, b64):
        """Decodes a base64 picture (newlines allowed) into the file store; returns its name or None."""
        # Base64.DEFAULT breaks lines; a "+" sent unencoded in a form arrives as a space.
        text = re.sub(r"[\r\n\t]", "", b64).replace(" ", "+") if isinstance(b64, str) else ""
        try:
            raw = base64.b64decode(text + "=" * (-len(text) % 4))
        except (binascii.Error, ValueError):
            return None
        if not raw:
            return None
        name = uuid.uuid4().hex
        files[name] = raw
        return name


def mail(to, subject, body, link=""):
    outbox.append({"to": to.lower(), "subject": subject, "body": body, "link": link})


def send_verification(c, o):
    tok = secrets.token_urlsafe(16)
    verify_links[tok] = o["id"]
    link = f"http://{c.host}/_verify?{urlencode({'token': tok})}"
    mail(o["email"], "Verifikasi akun Remo Cars",
         f"Halo {o['nama']}, buka tautan berikut untuk memverifikasi akun Anda: {link}", link)


def find_owner(login):
    login = login.lower()
    for o in owners.values():
        if login and (o["email"].lower() == login or o["notelp"] == login):
            return o
    return None


def owner_of(d, key):
    return owners.get(val(d, key))


def car_label(car):
    brand, model = MODELS.get(car["id_model"], ("", ""))
    return f"{brand} {model}".strip()


def plate(car):
    return " ".join(p for p in (car["plat1"], car["plat2"], car["plat3"]) if p)


def balance(oid):
    return sum(w["amount"] * (1 if w["type"] == "1" else -1) for w in wallet.values()
               if w["owner"] == oid and (w["status"] == "2" or w["type"] == "2" and w["status"] != "3"))


def unique_amount(nominal):
    used = {w["unik"] for w in wallet.values() if w["status"] in ("0", "1")}
    while True:
        amount = nominal + secrets.randbelow(999) + 1
        if amount not in used:
            return amount


# ---------- account ----------

def register(d, c):
    name, email, password = val(d, "name"), val(d, "email"), val(d, "password")
    if not name or not email or not password:
        return reply("204", "Nama, email dan password wajib diisi")
    if "@" not in email:
        return reply("204", "Format email tidak valid")
    if find_owner(email):
        return reply("204", "Email sudah terdaftar, silakan login atau gunakan email lain")
    oid = new_id("owner")
    o = owners[oid] = {
        "id": oid, "nama": name, "email": email, "password": password, "notelp": val(d, "telp"),
        "alamat": "", "alias": "", "bank": "", "userbank": "", "norekening": "", "photo": None,
        "photoktp": None, "verified": False, "completed": False, "fcm": val(d, "token_firebase"),
        "valid_date": when(time.time() + 86400 * int(DATA["trial_days"]), "%Y-%m-%d"),
        "affiliate": f"RC{int(oid):05d}", "activation": None}
    send_verification(c, o)
    return reply("200", f"Pendaftaran berhasil. Silakan buka link verifikasi yang dikirim ke {o['email']}")


def login(d, c):
    o = find_owner(val(d, "username"))
    if not o or o["password"] != val(d, "password"):
        return reply("204", "Email/nomor telepon atau password salah", type="0")
    if not o["verified"]:
        return reply("204", "Akun belum diverifikasi. Silakan buka link verifikasi yang dikirim ke email Anda",
                     type="1")
    if val(d, "token_firebase"):
        o["fcm"] = val(d, "token_firebase")
    return reply("200", "Login berhasil", [{
        "id_cars_owner": o["id"], "nama": o["nama"], "state": "1" if o["completed"] else "0",
        "no_telp": o["notelp"], "email": o["email"], "alamat": o["alamat"], "valid_date": o["valid_date"]}])


def resend_verification(d, c):
    o = find_owner(val(d, "username"))
    if not o:
        return reply("204", "Email tidak terdaftar")
    if o["verified"]:
        return reply("204", "Akun sudah terverifikasi, silakan login")
    send_verification(c, o)
    return reply("200", f"Link verifikasi baru telah dikirim ke {o['email']}")


def forgot_password(d, c):
    o = find_owner(val(d, "email"))
    if not o or "@" not in val(d, "email"):
        return reply("204", "Email tidak terdaftar")
    o["password"] = secrets.token_hex(4)
    mail(o["email"], "Reset password Remo Cars",
         f"Halo {o['nama']}, password baru Anda: {o['password']}")
    return reply("200", f"Password baru telah dikirim ke {o['email']}")


def change_password(d, c):
    o = owner_of(d, "user_id")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    if o["password"] != val(d, "old"):
        return reply("204", "Password lama salah")
    if not val(d, "password1"):
        return reply("204", "Password baru wajib diisi")
    if val(d, "password1") != val(d, "password2"):
        return reply("204", "Konfirmasi password tidak sama")
    o["password"] = val(d, "password1")
    return reply("200", "Password berhasil diubah")


def owner_profile(d, c):
    o = owner_of(d, "id_cars_owner")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    status = "Menunggu Verifikasi" if o["activation"] else "Belum Aktif"
    return reply("200", "OK", nama=o["nama"], email=o["email"], notelp=o["notelp"], alamat=o["alamat"],
                 alias=o["alias"], bank=o["bank"], userbank=o["userbank"], norekening=o["norekening"],
                 photo=c.url(o["photo"]), photoktp=c.url(o["photoktp"]), valid_date=o["valid_date"],
                 affiliate=o["affiliate"], status=status, rate="0", token=o["fcm"])


def profile_update(d, c):
    o = owner_of(d, "id_sales")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    if o["password"] != val(d, "get_password"):
        return reply("204", "Password salah")
    if not val(d, "nama") or "@" not in val(d, "email"):
        return reply("204", "Nama dan email wajib diisi dengan benar")
    other = find_owner(val(d, "email"))
    if other and other is not o:
        return reply("204", "Email sudah dipakai akun lain")
    for key in ("nama", "email", "notelp", "alamat", "norekening", "userbank", "bank", "alias"):
        o[key] = val(d, key)
    for key in ("photo", "photoktp"):
        o[key] = c.save_pic(d.get(key)) or o[key]
    o["completed"] = True
    return reply("200", "Profil berhasil diperbarui")


def update_token(d, c):
    o = owner_of(d, "id_cars_owner")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    o["fcm"] = val(d, "token")
    return reply("200", "Token tersimpan")


def check_update(d, c):
    sent = val(d, "versionCode")
    if int(version["code"]) > (int(sent) if sent.lstrip("-").isdigit() else 0):
        item = dict(row(version["url"], version["type"]), url=version["url"], type=version["type"])
        return reply("200", "Versi baru aplikasi tersedia, silakan perbarui", [item],
                     url=version["url"], type=version["type"])
    return reply("204", "Aplikasi sudah versi terbaru")


def contact_us(d, c):
    if not val(d, "judul") or not val(d, "pesan"):
        return reply("204", "Judul dan pesan wajib diisi")
    contact.append({"user_id": val(d, "user_id"), "judul": val(d, "judul"), "pesan": val(d, "pesan"),
                    "time": time.time()})
    return reply("200", "Pesan terkirim, terima kasih")


def load_bank(d, c):
    banks = [{k: b[k] for k in ("id_bank", "nama_bank", "nama_rekening", "nomor_rekening")} for b in DATA["banks"]]
    fee = int(DATA["activation_fee"])
    unik = ""
    if val(d, "id_rental_saldo"):
        w = wallet.get(val(d, "id_rental_saldo"))
        if not w or w["type"] != "1" or (val(d, "user_id") and w["owner"] != val(d, "user_id")):
            return reply("204", "Transaksi tidak ditemukan")
        unik = w["unik"]
    elif val(d, "id_nominal") in NOMINALS:
        unik = unique_amount(NOMINALS[val(d, "id_nominal")])
    return reply("200", "OK", banks, data2=banks, nominal=rp(fee), nominalclean=str(fee),
                 nominalunik=str(unik), nominal_name=rp(unik) if unik else "")


def proof_of_transfer(d, c):
    o = owner_of(d, "id")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    if val(d, "id_bank") not in {b["id_bank"] for b in DATA["banks"]}:
        return reply("204", "Pilih bank tujuan transfer")
    if val(d, "nominal") != str(DATA["activation_fee"]):
        return reply("204", f"Nominal aktivasi harus {rp(int(DATA['activation_fee']))}")
    pic = c.save_pic(d.get("bukti"))
    if not pic:
        return reply("204", "Foto bukti transfer wajib dilampirkan")
    o["activation"] = {k: val(d, k) for k in ("nama_rekening", "nomor_rekening", "nama_bank", "id_bank",
                                               "nominal", "timestamp")}
    o["activation"]["bukti"] = pic
    return reply("200", "Bukti transfer terkirim, menunggu verifikasi")


def load_token(d, c):
    rows = [row(t["id"], t["token"], "", t["date"], t["telp"], t["status"])
            for t in tokens.values() if t["owner"] == val(d, "id_sales")]
    return reply("200", "OK", rows) if rows else reply("204", "Belum ada token")


# ---------- cars ----------

def load_mobil(d, c):
    rows = [row(car["id"], plate(car), "Tayang" if car["state"] == "1" else "Tidak Tayang",
                c.url(car["photos"][0]), car_label(car))
            for car in cars.values() if car["owner"] == val(d, "user_id")]
    return reply("200", "OK", rows) if rows else reply("204", "Belum ada mobil")


def picker(items):
    return lambda d, c: reply("200", "OK", [row(i, label) for i, label in items]) if items \
        else reply("204", "Data kosong")


def load_model(d, c):
    brand = next((b for b in DATA["brands"] if b["id"] == val(d, "id_merek")), None)
    if not brand or not brand["models"]:
        return reply("204", "Model tidak ditemukan")
    return reply("200", "OK", [row(m["id"], m["name"]) for m in brand["models"]])


def save_car(d, c, car):
    """Applies the request's car fields to `car` (empty = new); null keeps a value. Returns an error or None."""
    new = not car
    for key in ("id_model", "id_transmisi", "tahun", "plat1", "plat2", "plat3", "keterangan", "model_iklan"):
        if d.get(key) is not None or new:
            car[key] = val(d, key).upper() if key.startswith("plat") else val(d, key)
    if d.get("address") is not None or new:
        for key in ("address", "latitude", "longitude", "placename"):
            car[key] = val(d, key)
    photos = car.setdefault("photos", [None] * 5)
    for i in range(5):
        photos[i] = c.save_pic(d.get(f"gambar{i + 1}")) or photos[i]
    if car["id_model"] not in MODELS:
        return "Tipe mobil tidak valid"
    if car["id_transmisi"] not in TRANSMISSIONS:
        return "Transmisi tidak valid"
    if car["model_iklan"] and car["model_iklan"] not in RENTAL_MODELS:
        return "Model sewa tidak valid"
    if not all(car[k] for k in ("tahun", "plat1", "plat2", "plat3")):
        return "Tahun dan plat nomor wajib diisi"
    if not (photos[0] and photos[1]):
        return "Foto mobil wajib dilengkapi"
    return None


def add_car(d, c):
    o = owner_of(d, "user_id")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    car = {}
    err = save_car(d, c, car)
    if err:
        return reply("204", err)
    car.update(id=new_id("car"), owner=o["id"], state="0", prices=[""] * 4, created=time.time())
    cars[car["id"]] = car
    return reply("200", "Mobil berhasil disimpan", id_mobil=car["id"])


def update_car(d, c):
    car = cars.get(val(d, "id_mobil"))
    if not car or (val(d, "user_id") and car["owner"] != val(d, "user_id")):
        return reply("204", "Mobil tidak ditemukan")
    trial = json.loads(json.dumps(car))
    err = save_car(d, c, trial)
    if err:
        return reply("204", err)
    car.update(trial)
    return reply("200", "Data mobil berhasil diperbarui", id_mobil=car["id"])


def edit_mobil(d, c):
    car = cars.get(val(d, "id_mobil"))
    if not car:
        return reply("204", "Mobil tidak ditemukan")
    brand, model = MODELS.get(car["id_model"], ("", ""))
    fotos = {f"foto{i + 1}": c.url(p) for i, p in enumerate(car["photos"])}
    return reply("200", "OK", [], type=f"{brand} - {model}", tahun=car["tahun"], plat1=car["plat1"],
                 plat2=car["plat2"], plat3=car["plat3"], transmisi=TRANSMISSIONS.get(car["id_transmisi"], ""),
                 keterangan=car["keterangan"], model_iklan=car["model_iklan"], alamat=car["address"],
                 id_model=car["id_model"], id_transmisi=car["id_transmisi"], **fotos)


def detail_mobil(d, c):
    car = cars.get(val(d, "id_mobil"))
    if not car:
        return reply("204", "Mobil tidak ditemukan")
    prices = {f"price{i + 1}": rp(p) if p else "" for i, p in enumerate(car["prices"])}
    fotos = {f"foto{i + 1}": c.url(car["photos"][i]) for i in range(3)}
    return reply("200", "OK", [], type=car_label(car), plat=plate(car),
                 transmisi=TRANSMISSIONS.get(car["id_transmisi"], ""), keterangan=car["keterangan"],
                 status="Tayang" if car["state"] == "1" else "Tidak Tayang", state=car["state"],
                 address=car["address"], model_iklan=RENTAL_MODELS.get(car["model_iklan"], ""),
                 **prices, **fotos)


def update_location(d, c):
    car = cars.get(val(d, "id_mobil"))
    if not car:
        return reply("204", "Mobil tidak ditemukan")
    if not val(d, "address"):
        return reply("204", "Lokasi tidak valid")
    car.update(address=val(d, "address"), latitude=val(d, "latitude"), longitude=val(d, "longitude"))
    return reply("200", "Lokasi mobil diperbarui")


def delete_car(d, c):
    car = cars.get(val(d, "id_mobil"))
    if not car:
        return reply("204", "Mobil tidak ditemukan")
    if any(od["car"] == car["id"] and od["state"] in ACTIVE for od in orders.values()):
        return reply("204", "Mobil masih memiliki pesanan berjalan")
    del cars[car["id"]]
    return reply("200", "Mobil dihapus")


def toggle_publish(d, c):
    car = cars.get(val(d, "id_mobil"))
    if not car:
        return reply("204", "Mobil tidak ditemukan", state="0")
    car["state"] = "0" if car["state"] == "1" else "1"
    return reply("200", "Iklan ditayangkan" if car["state"] == "1" else "Iklan tidak ditayangkan",
                 state=car["state"])


def publish_prices(d, c):
    car = cars.get(val(d, "id_mobil"))
    if not car:
        return reply("204", "Mobil tidak ditemukan")
    sent = {i: val(d, f"price{i + 1}") for i in range(4) if d.get(f"price{i + 1}") is not None}
    if any(not re.fullmatch(r"(Rp\.?)?\s*[\d.,]*", p, re.I) for p in sent.values()):
        return reply("204", "Harga harus berupa angka")
    prices = list(car["prices"])
    for i, p in sent.items():
        prices[i] = str(digits(p)) if digits(p) else ""
    if not any(prices):
        return reply("204", "Isi minimal satu harga sewa")
    car["prices"] = prices
    return reply("200", "Harga iklan tersimpan")


# ---------- orders ----------

def order_row(od):
    return row(od["id"], od["code"], when(od["start"]), od["car_label"], rp(od["total"]),
               ORDER_TEXT[od["state"]], od["state"])


def order_list(active):
    def handler(d, c):
        mine = [od for od in orders.values() if od["owner"] == val(d, "id_cars_owner")
                and (od["state"] in ACTIVE) == active]
        rows = [order_row(od) for od in sorted(mine, key=lambda od: -int(od["id"]))]
        return reply("200", "OK", rows) if rows else reply("204", "Belum ada pesanan")
    return handler


def late_days(od):
    planned_end = od["start"] + od["days"] * 86400
    return max(0, math.ceil((od["end"] - planned_end) / 86400)) if od.get("end") else 0


def detail_order(d, c):
    od = orders.get(val(d, "id_order"))
    if not od:
        return reply("204", "Pesanan tidak ditemukan")
    late = late_days(od)
    late_fee = late * od["price_day"]
    total = od["total"] + late_fee
    komisi = od["total"] * int(DATA["commission_percent"]) // 100
    pay = od.get("payment") or {}
    return reply("200", "OK", TVmerek=f"{od['car_label']} ({od['plate']})", TVwaktu=when(od["start"]),
                 TVwaktu2=when(od.get("end") or od["start"] + od["days"] * 86400),
                 TVdurasi=f"{od['days']} Hari", TVpenyewa=od["renter"], TVbiaya=rp(od["total"]),
                 TVkomisi=rp(komisi), komisi_akhir=rp(total * int(DATA["commission_percent"]) // 100),
                 TVneto=rp(od["total"] - komisi), TValamat=od["alamat"], TVpesan=od["pesan"],
                 TVtelp=od["telp"], nominal_dp=rp(od["dp"]), nama_bank=pay.get("bank", ""),
                 user_bank=pay.get("name", ""), rekening=pay.get("rekening", ""),
                 coordinate_jemput=f"{od['lat']},{od['lng']}", photo="", TVdurasiterlambat=f"{late} Hari",
                 TVhargaterlambat=rp(late_fee), TVnomororder=od["code"], TVtotal=rp(total),
                 state=od["state"], status=ORDER_TEXT[od["state"]])


def transition(src, dst, ok, bad):
    def handler(d, c):
        od = orders.get(val(d, "id_order"))
        if not od:
            return reply("204", "Pesanan tidak ditemukan")
        if od["state"] != src:
            return reply("204", bad)
        od["state"] = dst
        if dst == "5":
            od["end"] = time.time()
        return reply("200", ok, state=dst)
    return handler


def confirm_dp(d, c):
    od = orders.get(val(d, "id_order"))
    if not od:
        return reply("204", "Pesanan tidak ditemukan")
    if od["state"] != "2" or val(d, "state") not in ("1", "3"):
        return reply("204", "Pesanan tidak menunggu konfirmasi DP")
    od["state"] = val(d, "state")
    if od["state"] == "1":
        od["payment"] = None
        return reply("200", "Pembayaran DP ditolak, penyewa diminta membayar ulang", state="1")
    return reply("200", "Pembayaran DP dikonfirmasi", state="3")


def start_ride(d, c):
    od = orders.get(val(d, "id_order"))
    if not od:
        return reply("204", "Pesanan tidak ditemukan")
    if od["state"] != "3":
        return reply("204", "Pesanan belum siap dimulai")
    if val(d, "code") != od["qr"]:
        return reply("204", "Kode tidak valid")
    od.update(state="4", started=time.time())
    return reply("200", "Perjalanan dimulai", state="4")


# ---------- wallet ----------

def saldo_row(w):
    if w["type"] == "1":
        desc, info = f"Top up saldo {rp(w['amount'])}", f"Transfer tepat {rp(w['unik'])}"
    else:
        desc, info = f"Pencairan saldo {rp(w['amount'])}", "Dana dikirim ke rekening Anda"
    return row(w["id"], rp(w["amount"]), desc, w["title"], w["type"], SALDO_TEXT[w["status"]], info, w["status"])


def load_saldo(d, c):
    oid = val(d, "id_cars_owner")
    mine = sorted((w for w in wallet.values() if w["owner"] == oid), key=lambda w: -int(w["id"]))
    waiting = sum(w["status"] == "0" for w in mine)
    checking = sum(w["status"] == "1" for w in mine)
    note = (f"{waiting} top up menunggu transfer, {checking} menunggu persetujuan operator"
            if waiting or checking else "Tidak ada transaksi yang menunggu")
    rows = [saldo_row(w) for w in mine]
    if not rows:
        return reply("204", "Belum ada transaksi", saldo=rp(balance(oid)), note=note)
    return reply("200", "OK", rows, saldo=rp(balance(oid)), note=note)


def new_topup(oid, id_nominal, ts):
    wid = new_id("saldo")
    amount = NOMINALS[id_nominal]
    wallet[wid] = {"id": wid, "owner": oid, "type": "1", "title": "Topup", "amount": amount,
                   "unik": unique_amount(amount), "status": "0", "ts": ts, "transfer": None}
    return wallet[wid]


def request_topup(d, c):
    o = owner_of(d, "user_id")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    if val(d, "id_nominal") not in NOMINALS:
        return reply("204", "Nominal top up tidak valid")
    if any(w["owner"] == o["id"] and w["type"] == "1" and w["status"] == "0" for w in wallet.values()):
        return reply("204", "Masih ada top up yang menunggu transfer, kirim konfirmasinya dulu")
    w = new_topup(o["id"], val(d, "id_nominal"), val(d, "ts"))
    return reply("200", f"Permintaan top up dibuat. Silakan transfer tepat {rp(w['unik'])} lalu kirim konfirmasi",
                 id_rental_saldo=w["id"], nominalunik=str(w["unik"]))


def confirm_transfer(d, c):
    o = owner_of(d, "user_id")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    if not all(val(d, k) for k in ("username", "bank", "rekening", "tanggal")):
        return reply("204", "Lengkapi data transfer")
    if val(d, "id_rental_saldo"):
        w = wallet.get(val(d, "id_rental_saldo"))
    elif val(d, "id_nominal") in NOMINALS:
        w = new_topup(o["id"], val(d, "id_nominal"), val(d, "ts"))
        if val(d, "nominalunik"):
            w["unik"] = digits(val(d, "nominalunik"))
    else:
        w = None
    if not w or w["owner"] != o["id"] or w["type"] != "1":
        return reply("204", "Transaksi tidak ditemukan")
    if w["status"] not in ("0", "3"):
        return reply("204", "Transaksi ini sudah dikonfirmasi")
    if val(d, "nominalunik") and digits(val(d, "nominalunik")) != w["unik"]:
        return reply("204", f"Nominal transfer harus tepat {rp(w['unik'])}")
    w["transfer"] = {k: val(d, k) for k in ("username", "bank", "rekening", "tanggal", "ts", "id_bank")}
    w["status"] = "1"
    return reply("200", "Konfirmasi transfer terkirim, menunggu persetujuan operator")


def load_topup(d, c):
    o = owner_of(d, "id_cars_owner")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    s = balance(o["id"])
    return reply("200", "OK", saldo=rp(s), saldoclean=str(s),
                 info=f"Saldo yang dapat dicairkan {rp(max(s, 0))}")


def withdraw(d, c):
    o = owner_of(d, "id_sales")
    if not o:
        return reply("204", "Akun tidak ditemukan")
    if o["password"] != val(d, "get_password"):
        return reply("204", "Password salah")
    s = balance(o["id"])
    if s <= 0:
        return reply("204", "Saldo tidak mencukupi")
    wid = new_id("saldo")
    wallet[wid] = {"id": wid, "owner": o["id"], "type": "2", "title": "Pencairan", "amount": s, "unik": 0,
                   "status": "1", "ts": val(d, "timestamp"), "transfer": None}
    return reply("200", f"Permintaan pencairan {rp(s)} dikirim, menunggu proses operator")


# ---------- help pages ----------

def entry_list(items):
    return lambda d, c: reply("200", "OK", [row(e["id"], e["title"], e["date"]) for e in items]) if items \
        else reply("204", "Data kosong")


def entry_detail(items, key):
    def handler(d, c):
        e = next((e for e in items if e["id"] == val(d, key)), None)
        return reply("200", "OK", content=e["content"]) if e else reply("204", "Data tidak ditemukan")
    return handler


def load_agent(d, c):
    rows = [row(a["id"], a["name"], a["city"], a["valid_date"]) for a in DATA["agents"]]
    return reply("200", "OK", rows) if rows else reply("204", "Belum ada agen")


def cek_cars(d, c):
    return reply("200", "OK", [dict(row(version["url"]), url=version["url"])])


ROUTES = {
    "cars-register": register, "login.php": login, "cars-resend-verification": resend_verification,
    "lupa_password.php": forgot_password, "ganti_password.php": change_password,
    "owner-profile": owner_profile, "profile_update.php": profile_update, "owner-update-token": update_token,
    "owner-cek-update": check_update, "cars-hubungi": contact_us, "load_bank.php": load_bank,
    "bukti_transfer.php": proof_of_transfer, "load_token.php": load_token,
    "load_mobil.php": load_mobil,
    "load_merek.php": picker([(b["id"], b["name"]) for b in DATA["brands"]]),
    "load_model.php": load_model,
    "load_tahun.php": picker([(y, y) for y in DATA["years"]]),
    "load_transmisi.php": picker(list(TRANSMISSIONS.items())),
    "load_model_sewa.json": picker(list(RENTAL_MODELS.items())),
    "cars-add_mobil": add_car, "cars-update_mobil": update_car, "edit_mobil.php": edit_mobil,
    "owner-detail-mobil": detail_mobil, "owner-update-lokasi-mobil": update_location,
    "hapus_mobil.php": delete_car, "owner-publish-mobil": toggle_publish, "publish_mobil.php": publish_prices,
    "owner-load-order": order_list(True), "owner-load-history": order_list(False),
    "owner-detail-order": detail_order,
    "owner-accept-order": transition("0", "1", "Pesanan diterima, menunggu pembayaran DP",
                                     "Pesanan tidak dapat diterima"),
    "owner-reject-order": transition("0", "6", "Pesanan ditolak", "Pesanan tidak dapat ditolak"),
    "owner-confirmation": confirm_dp, "owner-start-ride": start_ride,
    "owner-finish-order": transition("4", "5", "Pesanan selesai", "Perjalanan belum dimulai"),
    "load_saldo": load_saldo, "request_topup": request_topup, "konfirmasi": confirm_transfer,
    "load_topup": load_topup, "pencairan_request.php": withdraw,
    "load_faq.php": entry_list(DATA["faq"]), "load_faq_detail.php": entry_detail(DATA["faq"], "id_faq"),
    "load_persyaratan.php": entry_list(DATA["requirements"]),
    "load_persyaratan_detail.php": entry_detail(DATA["requirements"], "id_persyaratan"),
    "load_syarat.php": lambda d, c: reply("200", "OK", content=DATA["terms"]),
    "load_agent.php": load_agent, "cek_cars.php": cek_cars,
}


# ---------- extra routes: other programs' parts ----------

def x_mail(q, c):
    to = q.get("to", "").lower()
    return 200, [{k: m[k] for k in ("subject", "body", "link")} for m in outbox if m["to"] == to]


def x_verify(q, c):
    o = owners.get(verify_links.get(q.get("token", "")))
    if not o:
        return 400, "Link verifikasi tidak valid"
    o["verified"] = True
    return 200, f"Akun {o['email']} sudah terverifikasi, silakan login di aplikasi"


def x_book(q, c):
    car = cars.get(q.get("id_mobil", ""))
    days = int(q["days"]) if q.get("days", "").isdigit() else 0
    if not car or car["state"] != "1":
        return 400, {"error": "car not found or not published"}
    if days < 1:
        return 400, {"error": "days must be a positive integer"}
    start = q.get("start", "")
    start = (int(start) if start.isdigit() else time.mktime(time.strptime(start, "%Y-%m-%d %H:%M"))
             if start else time.time())
    set_prices = [int(p) for p in car["prices"] if p]
    pick = q.get("price", "")
    price_day = int(car["prices"][int(pick) - 1] or 0) if pick in ("1", "2", "3", "4") else \
        (set_prices[0] if set_prices else 0)
    oid = new_id("order")
    total = price_day * days
    orders[oid] = {
        "id": oid, "code": f"RC{int(oid):06d}", "qr": "QR-" + secrets.token_hex(6), "car": car["id"],
        "owner": car["owner"], "car_label": car_label(car), "plate": plate(car), "state": "0",
        "renter": q.get("name", "Penyewa"), "telp": q.get("telp", "081200000000"), "pesan": q.get("pesan", ""),
        "alamat": q.get("alamat", car["address"]), "lat": q.get("lat", car["latitude"]),
        "lng": q.get("lng", car["longitude"]), "start": start, "days": days, "price_day": price_day,
        "total": total, "dp": total * int(DATA["down_payment_percent"]) // 100, "payment": None,
        "created": time.time()}
    od = orders[oid]
    return 200, {"id_order": oid, "code": od["qr"], "order_code": od["code"], "state": od["state"]}


def x_pay(q, c):
    od = orders.get(q.get("id_order", ""))
    if not od or od["state"] != "1":
        return 400, {"error": "order not found or not waiting for the down payment"}
    od["payment"] = {"bank": q.get("bank", "BCA"), "name": q.get("name", od["renter"]),
                     "rekening": q.get("rekening", "1234567890")}
    od["state"] = "2"
    return 200, {"state": od["state"]}


def x_approve(q, c):
    w = wallet.get(q.get("id_rental_saldo", ""))
    if not w or w["status"] != "1":
        return 400, {"error": "row not found or not waiting for the operator"}
    w["status"] = "2"
    s = balance(w["owner"])
    return 200, {"saldo": s, "saldo_text": rp(s), "status": w["status"], "transfer": w.get("transfer")}


def x_release(q, c):
    if not q.get("code", "").isdigit():
        return 400, {"error": "code must be an integer"}
    version.update(code=int(q["code"]), type=q.get("type", version["type"]), url=q.get("url", version["url"]))
    return 200, version


def x_messages(q, c):
    return 200, [{k: m[k] for k in ("judul", "pesan")} for m in contact if m["user_id"] == q.get("user_id")]


def x_token(q, c):
    if q.get("id_cars_owner") not in owners:
        return 400, {"error": "owner not found"}
    tid = new_id("token")
    tokens[tid] = {"id": tid, "owner": q["id_cars_owner"], "token": secrets.token_hex(4).upper(),
                   "date": when(time.time(), "%Y-%m-%d"), "telp": q.get("telp", ""), "status": "Belum Digunakan"}
    t = tokens[tid]
    return 200, dict(row(t["id"], t["token"], "", t["date"], t["telp"], t["status"]), token=t["token"])


EXTRA = {"/_mail": x_mail, "/_verify": x_verify, "/_renter/book": x_book, "/_renter/pay": x_pay,
         "/_operator/approve": x_approve, "/_operator/release": x_release, "/_operator/token": x_token,
         "/_operator/messages": x_messages}


# ---------- HTTP ----------

class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def ctx(self):
        return Ctx(self.headers.get("Host") or "%s:%d" % self.server.server_address[:2])

    def send(self, status, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        handler = ROUTES.get(urlsplit(self.path).path.rstrip("/").rsplit("/", 1)[-1])
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        if not handler:
            return self.send(404, {"error": "unknown endpoint"})
        try:
            d = json.loads(parse_qs(body, keep_blank_values=True).get("data", ["{}"])[0] or "{}")
        except ValueError:
            d = None
        if not isinstance(d, dict):
            return self.send(400, reply("400", "Field data harus berisi objek JSON"))
        try:
            with LOCK:
                answer = handler(d, self.ctx())
        except Exception as e:  # a slip in this stand-in: answer it, keep serving
            return self.send(500, reply("500", f"{type(e).__name__}: {e}"))
        self.send(200, answer)

    def do_GET(self):
        url = urlsplit(self.path)
        m = re.fullmatch(r"/files/([0-9a-f]+)\.png", url.path)
        if m and m.group(1) in files:
            return self.send(200, files[m.group(1)], "image/png")
        handler = EXTRA.get(url.path.rstrip("/"))
        if not handler:
            return self.send(404, {"error": "not found"})
        q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        try:
            with LOCK:
                status, body = handler(q, self.ctx())
        except ValueError as e:
            status, body = 400, {"error": str(e)}
        self.send(status, body, "text/plain; charset=utf-8" if isinstance(body, str) else
                  "application/json; charset=utf-8")


def main():
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    server.daemon_threads = True
    print(f"http://127.0.0.1:{server.server_address[1]}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
