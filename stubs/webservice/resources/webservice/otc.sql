-- Stand-in data for the OTC part of the app's webservice (the on-train cleaning crew): stations
-- with the QR code of their check-in point (PPK) and its coordinates, trains, the crew's duties
-- with their check-in and check-out, albah items and the tickets that carry them, placements in
-- the train's cars, activity categories with their checklists, activity notes and trouble reports.
-- A duty is current from its check-in (masuk) until its check-out (pulang). Dates are today's.

CREATE TABLE otc_stasiun (
  kode_stasiun VARCHAR(10) PRIMARY KEY,
  nama_stasiun VARCHAR(60) NOT NULL,
  kode_qrcode  VARCHAR(60) NOT NULL UNIQUE,
  lat          DOUBLE NOT NULL,
  lng          DOUBLE NOT NULL,
  bts_lat      DOUBLE NOT NULL,
  bts_lng      DOUBLE NOT NULL
);

CREATE TABLE otc_kereta (
  no_ka    VARCHAR(10) PRIMARY KEY,
  nama_ka  VARCHAR(60) NOT NULL,
  customer VARCHAR(60) NOT NULL
);

CREATE TABLE otc_dinas (
  id             INT PRIMARY KEY,
  nip            VARCHAR(20) NOT NULL,
  no_ka          VARCHAR(10) NOT NULL,
  tanggal_ka     VARCHAR(10) NOT NULL,
  asal           VARCHAR(10) NOT NULL,
  tujuan         VARCHAR(10) NOT NULL,
  masuk          VARCHAR(19),
  masuk_oleh     VARCHAR(20),
  stasiun_masuk  VARCHAR(10),
  jarak_masuk    INT,
  pulang         VARCHAR(19),
  pulang_oleh    VARCHAR(20),
  stasiun_pulang VARCHAR(10),
  jarak_pulang   INT
);

CREATE TABLE otc_albah (
  id_albah   VARCHAR(10) PRIMARY KEY,
  nama_albah VARCHAR(60) NOT NULL,
  satuan     VARCHAR(20) NOT NULL
);

-- A ticket is sent (dikirim 1) by its maker (penyelia) and received by another leader (penerima).
CREATE TABLE otc_tiket (
  id_order   VARCHAR(40) PRIMARY KEY,
  no_ka      VARCHAR(10) NOT NULL,
  tanggal_ka VARCHAR(10) NOT NULL,
  stasiun    VARCHAR(10) NOT NULL,
  jenis      VARCHAR(20) NOT NULL,
  penyelia   VARCHAR(20) NOT NULL,
  penerima   VARCHAR(20) NOT NULL DEFAULT '',
  dikirim    INT NOT NULL
);

CREATE TABLE otc_tiket_albah (
  id_order     VARCHAR(40) NOT NULL,
  id_albah     VARCHAR(10) NOT NULL,
  qty_penyelia INT NOT NULL,
  qty_penerima INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id_order, id_albah)
);

CREATE TABLE otc_penempatan (
  nip_otc    VARCHAR(20) NOT NULL,
  no_ka      VARCHAR(10) NOT NULL,
  tanggal_ka VARCHAR(10) NOT NULL,
  r1 VARCHAR(20) NOT NULL, r2 VARCHAR(20) NOT NULL, r3 VARCHAR(20) NOT NULL,
  r4 VARCHAR(20) NOT NULL, r5 VARCHAR(20) NOT NULL,
  nip_input  VARCHAR(20) NOT NULL,
  PRIMARY KEY (nip_otc, no_ka, tanggal_ka)
);

CREATE TABLE otc_kategori (
  id_kategori   INT PRIMARY KEY,
  nama_kategori VARCHAR(60) NOT NULL
);

CREATE TABLE otc_kegiatan (
  id_kegiatan   INT PRIMARY KEY,
  id_kategori   INT NOT NULL,
  nama_kegiatan VARCHAR(80) NOT NULL,
  qty           INT NOT NULL
);

CREATE TABLE otc_catatan (
  id_catatan   INT PRIMARY KEY,
  no_ka        VARCHAR(10) NOT NULL,
  tanggal_ka   VARCHAR(10) NOT NULL,
  nip_pencatat VARCHAR(20) NOT NULL,
  id_kategori  INT NOT NULL,
  id_kegiatan  VARCHAR(200) NOT NULL,
  jml_kegiatan INT NOT NULL,
  penjelasan   VARCHAR(500) NOT NULL,
  foto         VARCHAR(80)
);

-- jeniskendala 1 urgent, 2 sedang, 3 ringan; sts 1 sent, 2 in process, 3 closed.
CREATE TABLE otc_kendala (
  id_kendala   INT PRIMARY KEY,
  no_ka        VARCHAR(10) NOT NULL,
  tanggal_ka   VARCHAR(10) NOT NULL,
  nip_pengirim VARCHAR(20) NOT NULL,
  jeniskendala VARCHAR(1) NOT NULL,
  id_kategori  INT NOT NULL,
  judulkendala VARCHAR(100) NOT NULL,
  penjelasan   VARCHAR(500) NOT NULL,
  sts          VARCHAR(1) NOT NULL,
  foto         VARCHAR(80)
);

-- Two more of the crew: 10004, a second leader of KA 20 (login 12345, pre-duty form done today),
-- and 10005, a member with no account yet whom the leader checks in.
INSERT INTO pegawai VALUES
  ('10004', 'LUKMAN HAKIM', '12345', 'otc', '8', 'ONTRIP CLEANING'),
  ('10005', 'MAYA ANGGRAINI', NULL, 'otc', '9', 'ONTRIP CLEANING');
INSERT INTO perangkat (nip, imei, tipe_hp, merk_hp) VALUES ('10004', '352099001761490', 'SM-A105F', 'samsung');
INSERT INTO jawaban (tglassesment, nip, kodeassesment, nilaiassesment, totalnilai) VALUES
  (CURRENT_TIMESTAMP, '10004', '|7|8|9', '|5|5|3', 13);

INSERT INTO otc_stasiun VALUES
  ('GMR', 'GAMBIR',      'PPK-GMR-01', -6.176670, 106.830620, -6.177500, 106.829000),
  ('BD',  'BANDUNG',     'PPK-BD-01',  -6.914660, 107.602170, -6.913900, 107.603500),
  ('PSE', 'PASAR SENEN', 'PPK-PSE-01', -6.174430, 106.844650, -6.175200, 106.846100);

INSERT INTO otc_kereta VALUES
  ('20', 'FAJAR PASUNDAN', 'UMUM'),
  ('21', 'SENJA PASUNDAN', 'UMUM');

-- KA 20 leaves GMR for BD today. 10004 (leader) and 10003 are checked in; 10001 (leader), 10002
-- and 10005 are still to check in. The same crew takes KA 21 back from BD.
INSERT INTO otc_dinas (id, nip, no_ka, tanggal_ka, asal, tujuan, masuk, masuk_oleh, stasiun_masuk, jarak_masuk) VALUES
  (1, '10001', '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'GMR', 'BD', NULL, NULL, NULL, NULL),
  (2, '10002', '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'GMR', 'BD', NULL, NULL, NULL, NULL),
  (3, '10003', '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'GMR', 'BD',
      CONCAT(FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), ' 05:40:00'), '10004', 'GMR', 8),
  (4, '10004', '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'GMR', 'BD',
      CONCAT(FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), ' 05:35:00'), '10004', 'GMR', 12),
  (5, '10005', '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'GMR', 'BD', NULL, NULL, NULL, NULL),
  (6, '10001', '21', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'BD', 'GMR', NULL, NULL, NULL, NULL),
  (7, '10004', '21', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'BD', 'GMR', NULL, NULL, NULL, NULL);

INSERT INTO otc_albah VALUES
  ('A01', 'TISU GULUNG',       'ROL'),
  ('A02', 'SABUN CAIR',        'BOTOL'),
  ('A03', 'KANTONG SAMPAH',    'LEMBAR'),
  ('A04', 'PENGHARUM RUANGAN', 'KALENG');

-- Two tickets for KA 20 from GMR: one made by leader 10001, one by leader 10004.
INSERT INTO otc_tiket (id_order, no_ka, tanggal_ka, stasiun, jenis, penyelia, dikirim) VALUES
  ('TKT-20-001', '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'GMR', 'REGULER',  '10001', 1),
  ('TKT-20-002', '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'GMR', 'TAMBAHAN', '10004', 1);

INSERT INTO otc_tiket_albah (id_order, id_albah, qty_penyelia) VALUES
  ('TKT-20-001', 'A01', 24),
  ('TKT-20-001', 'A02', 12),
  ('TKT-20-001', 'A03', 60),
  ('TKT-20-002', 'A04', 6);

INSERT INTO otc_penempatan VALUES
  ('10002', '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 'K1-1', 'K1-2', '', '', '', '10004');

INSERT INTO otc_kategori VALUES
  (1, 'TOILET'),
  (2, 'KABIN PENUMPANG'),
  (3, 'BORDES DAN SAMBUNGAN');

INSERT INTO otc_kegiatan VALUES
  (11, 1, 'MEMBERSIHKAN KLOSET DAN WASTAFEL', 1),
  (12, 1, 'MENGISI SABUN CAIR',               1),
  (13, 1, 'MENGGANTI TISU',                   1),
  (21, 2, 'MENYAPU DAN MENGEPEL LANTAI',      1),
  (22, 2, 'MENGELAP JENDELA',                 1),
  (23, 2, 'MEMUNGUT SAMPAH DI KURSI',         1),
  (31, 3, 'MENGEPEL BORDES',                  1),
  (32, 3, 'MENGOSONGKAN TEMPAT SAMPAH',       1);

INSERT INTO otc_kendala VALUES
  (1, '20', FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '10004', '2', 1, 'AIR TOILET K1-2 HABIS',
      'Tangki air toilet kereta K1-2 kosong sejak berangkat.', '2', NULL);
