#!/usr/bin/env python3
"""Regenerate src/main/assets (word DB, level lists, nicknames, ad config, sounds).

Deterministic: same dictionaries + same seed => same files.
Needs: wamerican, wamerican-small, sox (+ libsox-fmt-mp3).
"""
import base64, json, os, random, re, sqlite3, subprocess

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ASSETS = os.path.join(ROOT, "src", "main", "assets")
SEED = 20240501
TUTORIAL = "great"  # SMART -> S,M absent; A,R present; T right


def words5(path):
    with open(path, encoding="utf-8", errors="ignore") as f:
        return sorted({w for w in (l.strip() for l in f) if re.fullmatch(r"[a-z]{5}", w)})


def fits_tutorial(w):
    return (w[4] == "t" and "s" not in w and "m" not in w and w.count("a") == 1
            and w.count("r") == 1 and w[2] != "a" and w[3] != "r")


def b64(text):
    return base64.b64encode(text.encode("utf-8"))


def write(name, data):
    with open(os.path.join(ASSETS, name), "wb") as f:
        f.write(data if isinstance(data, bytes) else data.encode("utf-8"))


def make_db(words):
    path = os.path.join(ASSETS, "sdlkfj")
    if os.path.exists(path):
        os.remove(path)
    con = sqlite3.connect(path)
    con.execute("PRAGMA journal_mode=DELETE")
    con.execute("CREATE TABLE en (id INTEGER PRIMARY KEY, word TEXT)")
    con.executemany("INSERT INTO en (word) VALUES (?)", [(w,) for w in words])
    con.execute("CREATE INDEX idx_en_word ON en(word)")
    con.commit()
    con.execute("VACUUM")
    con.close()


def make_levels(dictionary):
    rng = random.Random(SEED)
    small = [w for w in words5("/usr/share/dict/american-english-small")
             if w in dictionary and not (w.endswith("s") and not w.endswith("ss"))]
    assert TUTORIAL in small and fits_tutorial(TUTORIAL)
    pool = [w for w in small if w != TUTORIAL]
    rng.shuffle(pool)
    classic = [TUTORIAL] + pool[:399]
    daily = pool[399:999]
    # Fever's code works letter by letter (sets of letters), so its words repeat no letter.
    fever = [w for w in pool[999:] if len(set(w)) == 5][:400]
    write("dqwa", b64(json.dumps(classic)))
    write("defssaily", b64(json.dumps(daily)))
    write("dqwaf", b64("\n".join(fever)))
    return classic, daily, fever


def make_nicknames():
    rng = random.Random(SEED + 1)
    first = ["Luna", "Max", "Zoe", "Leo", "Mia", "Kai", "Ivy", "Sam", "Nora", "Eli",
             "Ruby", "Finn", "Ada", "Theo", "Lily", "Jack", "Emma", "Owen", "Sofia", "Noah"]
    words = ["Word", "Letter", "Puzzle", "Quiz", "Brain", "Clue", "Vowel", "Lexi", "Spell", "Guess"]
    tails = ["Ninja", "Master", "Wizard", "Hunter", "Fox", "Queen", "King", "Pro", "Star", "Owl"]
    names = set()
    while len(names) < 150:
        k = rng.randrange(4)
        if k == 0:
            n = f"{rng.choice(first)}_{rng.randint(1, 99)}"
        elif k == 1:
            n = rng.choice(words) + rng.choice(tails)
        elif k == 2:
            n = f"{rng.choice(first)}{rng.choice(tails)}"
        else:
            n = f"{rng.choice(words)}{rng.choice(tails)}{rng.randint(1, 999)}"
        names.add(n)
    names = sorted(names)
    rng.shuffle(names)
    write("nk", "\n".join(names))


def make_config():
    cfg = {"positions": [{"name": "rewardVideo", "type": "reward"},
                         {"name": "editBanner", "type": "banner"},
                         {"name": "inter", "type": "interstitial"}]}
    write("config.json", json.dumps(cfg, indent=2))


# name: (waveform, frequency Hz, seconds)
SOUNDS = {
    "sound_delete.mp3": ("sine", 440, 0.12),
    "sound_press.mp3": ("sine", 880, 0.10),
    "sound_word_error.wav": ("square", 180, 0.30),
    "sound_check_hit.wav": ("sine", 1046, 0.20),
    "sound_check_exist.mp3": ("sine", 659, 0.20),
    "sound_check_not_exist.wav": ("triangle", 262, 0.18),
    "sound_fireworks.mp3": ("sine", "523:1568", 0.50),
    "sound_game_loss.wav": ("sine", "392:196", 0.45),
}


def make_sounds():
    for name, (wave, freq, secs) in SOUNDS.items():
        out = os.path.join(ASSETS, name)
        # wav: 16-bit 11.025 kHz PCM; mp3: 22.05 kHz (MPEG-2) 32 kbps. -R = no random dither.
        fmt = ["-r", "11025", "-b", "16"] if name.endswith(".wav") else ["-r", "22050", "-C", "32"]
        subprocess.run(["sox", "-R", "-n", "-c", "1", *fmt, out, "synth", str(secs), wave, str(freq),
                        "vol", "0.5", "fade", "q", "0.01", str(secs), "0.03"], check=True)


def main():
    os.makedirs(ASSETS, exist_ok=True)
    dictionary = words5("/usr/share/dict/american-english")
    make_db(dictionary)
    classic, daily, fever = make_levels(set(dictionary))
    make_nicknames()
    make_config()
    make_sounds()
    print(f"db words={len(dictionary)} classic={len(classic)} daily={len(daily)} "
          f"fever={len(fever)} first={classic[0]}")


if __name__ == "__main__":
    main()
