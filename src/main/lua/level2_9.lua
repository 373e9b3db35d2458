-- Folder 2, level 9: 4 electron(s), a splitting one, target zone top.
level{ground = "L_Ground0.png", scale = 1.3, target = {1, 415, 407}, score = {2, 32, 64, 128, 3, 3}, clouds = 2, revive = true,
	{4, 3.61, 1.59, -1.37, -2.54}, {2, 4.39, 1.83, 3.78, -1.45}, {3, 3.61, 2.06, 0.41, 1.69}, {1, 4.39, 2.3}}
