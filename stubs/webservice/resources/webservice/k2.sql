-- Stand-in data for the K2 part of the app's webservice (run after root.sql, which holds pegawai):
-- albah items, K2 locations with their QR texts and coordinates, categories, findings, resolutions, activities.

CREATE TABLE k2_albah (
    id_albah VARCHAR(10) PRIMARY KEY,
    nama_albah VARCHAR(100) NOT NULL,
    satuan VARCHAR(20) NOT NULL,
    qty_awal INT NOT NULL
);

-- quantity a worker confirmed receiving; without a row the issued quantity qty_awal shows
CREATE TABLE k2_albah_terima (
    nip VARCHAR(20) NOT NULL,
    id_albah VARCHAR(10) NOT NULL,
    qty_penerima INT NOT NULL,
    PRIMARY KEY (nip, id_albah)
);

CREATE TABLE k2_kategori (
    id_kategori VARCHAR(10) PRIMARY KEY,
    nama_kategori VARCHAR(100) NOT NULL
);

CREATE TABLE k2_lokasi (
    idlokasi_k2 VARCHAR(10) PRIMARY KEY,
    kode_qrcode VARCHAR(50) NOT NULL UNIQUE,
    nama_k2 VARCHAR(100) NOT NULL,
    id_kategori VARCHAR(10) NOT NULL,
    ket VARCHAR(200) NOT NULL,
    slat DOUBLE NOT NULL,
    slng DOUBLE NOT NULL
);

-- sts_tindaklanjut: '0' open, '1' finished
CREATE TABLE k2_temuan (
    idtemuan INT PRIMARY KEY,
    idlokasi_k2 VARCHAR(10) NOT NULL,
    nip VARCHAR(20) NOT NULL,
    tanggal VARCHAR(10) NOT NULL,
    jam_input VARCHAR(8) NOT NULL,
    judultemuan VARCHAR(200) NOT NULL,
    penjelasan VARCHAR(2000) NOT NULL,
    namafototemuan VARCHAR(100) NOT NULL,
    sts_tindaklanjut VARCHAR(1) NOT NULL
);
CREATE SEQUENCE k2_temuan_seq START WITH 10;

CREATE TABLE k2_penyelesaian (
    idcatatan INT PRIMARY KEY,
    idtemuan INT NOT NULL,
    nip VARCHAR(20) NOT NULL,
    tanggal VARCHAR(10) NOT NULL,
    jam_input VARCHAR(8) NOT NULL,
    judulkegiatan VARCHAR(200) NOT NULL,
    kegiatan VARCHAR(2000) NOT NULL,
    namafoto VARCHAR(100)
);
CREATE SEQUENCE k2_penyelesaian_seq START WITH 1;

CREATE TABLE k2_kegiatan (
    idcatatan INT PRIMARY KEY,
    nip VARCHAR(20) NOT NULL,
    idlokasi_k2 VARCHAR(10) NOT NULL,
    id_kategori VARCHAR(10) NOT NULL,
    kapan VARCHAR(5) NOT NULL,
    jeniskegiatan VARCHAR(10) NOT NULL,
    nokegiatan VARCHAR(5) NOT NULL,
    judulkegiatan VARCHAR(200) NOT NULL,
    kegiatan VARCHAR(2000) NOT NULL,
    tanggal VARCHAR(10) NOT NULL,
    jam_input VARCHAR(8) NOT NULL,
    namafoto VARCHAR(100)
);
CREATE SEQUENCE k2_kegiatan_seq START WITH 1;

INSERT INTO k2_albah (id_albah, nama_albah, satuan, qty_awal) VALUES
    ('ALB01', 'SAPU IJUK', 'BUAH', 2),
    ('ALB02', 'KAIN PEL', 'BUAH', 3),
    ('ALB03', 'CAIRAN PEMBERSIH LANTAI', 'LITER', 5),
    ('ALB04', 'KANTONG SAMPAH', 'PAK', 4),
    ('ALB05', 'PUPUK TANAMAN HIAS', 'KG', 1);

INSERT INTO k2_kategori (id_kategori, nama_kategori) VALUES
    ('1', 'PERON'),
    ('2', 'TOILET'),
    ('3', 'TAMAN');

INSERT INTO k2_lokasi (idlokasi_k2, kode_qrcode, nama_k2, id_kategori, ket, slat, slng) VALUES
    ('K2L01', 'K2-GMR-PERON1', 'PERON 1 STASIUN GAMBIR', '1', 'Peron jalur 1 dan 2', -6.176600, 106.830600),
    ('K2L02', 'K2-GMR-TOILET', 'TOILET HALL UTAMA GAMBIR', '2', 'Toilet pria dan wanita lantai dasar', -6.177000, 106.831000),
    ('K2L03', 'K2-GMR-TAMAN', 'TAMAN DEPAN STASIUN GAMBIR', '3', 'Taman sisi timur pintu masuk', -6.176200, 106.831500);

INSERT INTO k2_temuan (idtemuan, idlokasi_k2, nip, tanggal, jam_input, judultemuan, penjelasan, namafototemuan, sts_tindaklanjut) VALUES
    (1, 'K2L01', '20001', '2024-05-02', '07:15:00', 'SAMPAH DI REL JALUR 1', 'Botol plastik dan kertas di antara bantalan rel', '', '0'),
    (2, 'K2L01', '20001', '2024-05-02', '09:40:00', 'LANTAI PERON LICIN', 'Tumpahan minuman dekat tangga', '', '0'),
    (3, 'K2L02', '20001', '2024-05-01', '13:05:00', 'WASTAFEL TERSUMBAT', 'Wastafel kedua dari pintu', '', '1'),
    (4, 'K2L03', '20001', '2024-05-03', '06:50:00', 'TANAMAN LAYU', 'Pot di sisi kiri pintu masuk', '', '0');
